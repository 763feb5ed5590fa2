package com.jaltatia.apas.fw.api.status.utils;

import com.jaltatia.apas.fw.api.status.ComponentStatusReport;
import com.jaltatia.apas.fw.api.status.ComponentStatusXML;

import java.io.IOException;
import java.io.StringWriter;
import java.io.Writer;

/**
 * Utility methods that render a status XML string as a report.
 *
 */
public final class StatusUtils {
    /**
     * Static helpers only; the class cannot be instantiated.
     */
    private StatusUtils() {
    }

     /**
     * Gets a report string from an XML string.
     * @param statusXMLStr in XML
     * @param format e.g. html
     * @param locale e.g. en
     * @return e.g. the HTML represenatatisno of the status string
     */
    public static String getReportFromString(String statusXMLStr, String format, String locale) {
        String htmlFragment;

        try {
            // Malformed XML throws IllegalArgumentException from this constructor, and that
            // exception is not caught below.
            ComponentStatusXML statusXML = new ComponentStatusXML(statusXMLStr);
            ComponentStatusReport report = new ComponentStatusReport(locale);
            Writer writer = new StringWriter();
            report.report(writer, format, statusXML, false);
            writer.flush();
            htmlFragment = writer.toString();
        } catch (IOException e) {
			e.printStackTrace();
            // Only an IOException from the report is caught. The caller then gets null, and the
            // trace goes to standard error.
            htmlFragment = null;
        }

        return htmlFragment;
    }

    /**
     * Gets HTML from XML.
     * @param statusXMLStr in XML
     * @param locale e.g. en; "en" is used when null
     * @return e.g. the HTML represenatatisno of the status string
     */
    public static String getHTMLReportFromString(String statusXMLStr, String locale) {
        return getReportFromString(statusXMLStr, "html", locale != null ? locale : "en");
     }

}
