/*
 * Renders a ComponentStatus tree as text, using message formats and localised labels loaded from
 * XML property resources on the classpath. One instance per locale is built and cached in a static
 * map. Its constructor layers resource files so that later files override earlier keys, then
 * compiles a MessageFormat for each configured format type. report walks the tree with a
 * DefaultComponentStatusVisitation and the inner visitor. The visitor writes indentation, start
 * and end markers, and one formatted line per component and attribute to the Writer. I/O failures
 * during writing surface as IllegalStateException.
 */
package com.jaltatia.apas.fw.api.status;

import com.jaltatia.apas.fw.impl.status.DefaultComponentStatusVisitation;
import com.jaltatia.apas.fw.util.TypeConversionUtility;
import com.jaltatia.apas.logging.codes.APASCode;
import com.jaltatia.apas.logging.log.Log;

import java.io.IOException;
import java.io.InputStream;
import java.io.Writer;
import java.text.MessageFormat;
import java.util.Arrays;
import java.util.HashMap;
import java.util.InvalidPropertiesFormatException;
import java.util.List;
import java.util.Map;
import java.util.Properties;

/**
 * Performs report writing for ComponentStatus by providing specific message formats
 * that will be used to output the values in the ComponentStatusVisitation.
 * @see ComponentStatus.ComponentStatusVisitation
 * 
 */

public class ComponentStatusReport {

	/**
	 * Construction failures are logged to both the debug and operational loggers.
	 */
	private static Log debug = Log.getDebugLogger("com.jaltatia.presence.server", "FW", ComponentStatusReport.class);
	private static Log oper = Log.getOperationalLogger("com.jaltatia.presence.server", "FW");

	public static final String FALLBACK_LOCALE = "default";
	private static final String FORMAT_PREFIX = "format.";
	/**
	 * Built reports by locale name; every access synchronises on this map.
	 */
	private static final Map<String, ComponentStatusReport> LOCALES = new HashMap<String, ComponentStatusReport>();

	/**
	 * Compiled once per format type, under keys such as "format.text.component".
	 */
	private static final String[] FORMAT_MESSAGES = {
		"component",
		"attribute",
		"statusAttribute"
	};

	/**
	 * Compiled once regardless of type, as "format.not.status" and "format.partial.status".
	 */
	private static final String[] FORMAT_UNTYPED_MESSAGES = {
		"not.status",
		"partial.status"
	};

	public static void report(String locale, Writer writer, String formatType, ComponentStatusXML componentStatusXML,
			boolean doNotWriteRootComponentName) {
		ComponentStatusReport report = getReportForLocale(locale);
		report.report(writer, formatType, componentStatusXML, doNotWriteRootComponentName);
	}

	/**
	 * Construction runs outside the lock, so two threads may both build a report; whichever
	 * registers first is returned to both. A failed build is logged and yields null.
	 */
	public static ComponentStatusReport getReportForLocale(String locale) {

		if (locale == null)
		{
			throw new NullPointerException("locale");
		}

		ComponentStatusReport report;
		synchronized (LOCALES)
		{
			report = LOCALES.get(locale);
		}
		if (report != null)
		{
			return report;
		}

		try
		{
			report = new ComponentStatusReport(locale);

			synchronized (LOCALES)
			{
				ComponentStatusReport tmpReport = LOCALES.get(locale);
				if (tmpReport != null)
				{
					// Another thread registered this locale in the meantime.
					return tmpReport;
				}
				LOCALES.put(locale, report);
				return report;
			}
		}
		catch (Exception ex)
		{
			debug.error(APASCode.IPS_STATUS_TOOL_REPORT_GENERATION_EXCEPTION, ex, new Object[] { locale });
			oper.error(APASCode.IPS_STATUS_TOOL_REPORT_GENERATION_EXCEPTION, ex, new Object[] { locale });
			return null;
		}

	}

	public void report(Writer writer, String formatType, ComponentStatusXML componentStatusXML, boolean doNotWriteRootComponentName) {

		ComponentStatus rootComponent = componentStatusXML.getRootComponent();

		// If the status object has not been initialised.
		if (rootComponent == null)
		{
			return;
		}

		// With the flag set, the root must hold exactly one child, which takes the root's place.
		// Example: root→A→{B,C} writes the B and C subtrees instead of A's. A childless root
		// writes nothing.
		if (doNotWriteRootComponentName)
		{
			int count = rootComponent.getComponentsCount();
			if (count == 0)
			{
				return;
			}
			if (count > 1)
			{
				throw new IllegalStateException("Root contains multiple components");
			}
			rootComponent = rootComponent.getComponents().get(0);
		}

		for (ComponentStatus component : rootComponent.getComponents()) {
			report(writer, formatType, component);
		}
	}

	public void report(Writer writer, String formatType, ComponentStatus componentStatus) {

		// A new visitor per call starts with fresh indent and depth state.
		ReportStatusVisitor visitor = new ReportStatusVisitor(this, writer, formatType);

		ComponentStatus.ComponentStatusVisitation visitation = new DefaultComponentStatusVisitation();
		visitation.visitComponent(componentStatus, visitor);
	}

	private static class ReportStatusVisitor implements ComponentStatus.Visitor
	{

		private static final String PREFIX_NOT = "!";
		private static final String PREFIX_PARTIAL = "~";

		private Writer writer;
		private String indent = "";
		private String componentsStart;
		private String componentEnd;
		private String componentsEnd;
		private String indentComponent;
		private String indentAttribute;
		private String formatType;
		private String attributesStart;
		private String attributesEnd;
		private ComponentStatusReport report;

		/**
		 * Each marker is read from "format.<type>.<name>"; a missing one becomes "" and is then
		 * never written.
		 */
		public ReportStatusVisitor(ComponentStatusReport report, Writer writer, String formatType)
		{
			this.report = report;
			this.writer = writer;
			this.formatType = formatType;

			indentComponent = getFormatResource("indentComponent");
			indentAttribute = getFormatResource("indentAttribute");
			componentsStart = getFormatResource("componentsStart");
			componentsEnd = getFormatResource("componentsEnd");
			attributesStart = getFormatResource("attributesStart");
			attributesEnd = getFormatResource("attributesEnd");
			componentEnd = getFormatResource("componentEnd");
		}

		public String getFormatResource(String key) {

			return getResourceOrEmpty(getFormatKey(formatType, key));
		}

		public String getResource(String key) {
			if (key == null) {
				return null;
			}
			return report.getResource(key);
		}

		public String getResourceOrEmpty(String key) {
			return report.getResourceOrEmpty(key);
		}

		public String getLocalisedResource(String prefix, String fallbackValue, String... keys) {
			return report.getLocalisedResource(prefix, fallbackValue, keys);
		}

		/**
		 * Attempts to write a formatted String value.
		 *
		 * @param formatKey
		 *            Key to the message format.
		 * @param args
		 *            The values to pass to MessageFormat.
		 *            If arg[0] is a localisation key,
		 *            it is converted to the associated localised value.
		 */
		public void reportValue(String formatKey, Object... args) throws IOException
		{
			MessageFormat format = report.getMessageFormat(formatType, formatKey);
			if (format == null) {
				return;
			}
			// args[0] is a resource key replaced by its label when one is defined, and args[1] is
			// the value, so at least two arguments are required.
			String key = (String)args[0];
			String label = getResource(key);
			args[0] = label == null ? key : label;

			// Ensure that any objects have a displayable text representation.
			args[1] = TypeConversionUtility.getReportTextFromObjectValue(args[1]);

			writer.write(format.format(args));
		}

		/**
		 * -1 forces the indent to be built on the first call.
		 */
		private int currentDepth = -1;
		/**
		 * Set on each component entry when the component line shows the status, so the separate
		 * status attribute is then suppressed.
		 */
		private boolean statusRendered = false;

		public Recurse visitComponent(ComponentStatus component, int depth, boolean entry)
		{
			checkDepth(depth);

			try
			{
				if (entry)
				{
					String componentName = (String)component.getAttribute("name");

					// Returns the first resource found among "component.<name>", "component.<cid>"
					// and "component.unknown". Otherwise it returns the first non-blank of name
					// and cid. Example: name null, cid "db", and only component.unknown defined
					// gives that value, not "db".
					componentName = getLocalisedResource("component.", null, componentName, component.getCid(), "unknown");
					writer.write(indent);
					Object format = getResource(getFormatKey(formatType, "component"));
					// The raw pattern is searched for {2} to decide whether the status belongs in
					// the component line.
					if ((format != null) && (((String)format).indexOf("{2}") != -1))
					{
						statusRendered = true;

						Object attributeValue = component.getAttribute("status");

						// The status attribute may hold a non-String value such as an integer,
						// so convert it to text before treating it as a String.
						if (attributeValue != null)
						{
							attributeValue = attributeValue.toString();
						}

						String status = (String) attributeValue;
						status = TypeConversionUtility.getNullIfEmpty(status);

						status = getLocalisedStatusMessage(status);


						// The first "component" names the format and the second is the resource
						// key for the {0} label; {1} is the name and {2} the status.
						reportValue("component", "component", componentName, status);
					}
					else
					{
						statusRendered = false;
						reportValue("component", "component", componentName);
					}
				}
				else
				{
					indent(componentEnd);
				}
			}
			catch (IOException e)
			{
				// Tunnel the I/O failure as an unchecked exception.
				throw new IllegalStateException(e);
			}
			return null;
		}

		/**
		 * A leading "!" and then a leading "~" are stripped, and "not.<rest>" or "partial.<rest>"
		 * is tried as a complete localisation. Failing that, the bare status is looked up, giving
		 * "unknown" when missing. The result is then wrapped by the not format and then the
		 * partial format, or re-prefixed when a format is absent. Example: "!~up" with up=Up and
		 * no formats gives "~!Up".
		 */
		private String getLocalisedStatusMessage(String status) {
			// If it is empty then set to "unknown".
			status = (status == null) ? "unknown" : status;

			String localisedStatus = null;

			// Handle inverted and partial status prefixes.
			boolean not = status.startsWith(PREFIX_NOT);
			if (not)
			{
				status = status.substring(1);
				localisedStatus = report.getResource("not."+status);
			}
			boolean partial = status.startsWith(PREFIX_PARTIAL);
			if (partial)
			{
				status = status.substring(1);
				localisedStatus = report.getResource("partial."+status);
			}


			if (localisedStatus == null)
			{
				status = getResource(status);
				localisedStatus = status == null ? "unknown" : status;
				if (not)
				{
					MessageFormat notFormat = report.getMessageFormat(getFormatKey("not.status"));
					if (notFormat != null)
					{
						localisedStatus = notFormat.format(new Object[] { localisedStatus });
					}
					else
					{
						localisedStatus =  PREFIX_NOT+localisedStatus;
					}
				}
				if (partial)
				{
					MessageFormat notFormat = report.getMessageFormat(getFormatKey("partial.status"));
					if (notFormat != null)
					{
						localisedStatus = notFormat.format(new Object[] { localisedStatus });
					}
					else
					{
						localisedStatus =  PREFIX_PARTIAL+localisedStatus;
					}
				}
			}
			return localisedStatus;
		}

		public void visitComponents(ComponentStatus component, int depth, boolean entry)
		{
			checkDepth(depth);
			try
			{
				if (entry)
				{
					indent(componentsStart);
				}
				else
				{
					indent(componentsEnd);
				}
			}
			catch (IOException e)
			{
				// Tunnel the I/O failure as an unchecked exception.
				throw new IllegalStateException(e);
			}
		}

		/**
		 * Rebuilt only when depth changes: depth 2 with indentComponent "  " gives four spaces.
		 */
		private void checkDepth(int depth)
		{
			if (depth != currentDepth)
			{
				indent = "";
				for (int i = 0; i < depth; i++)
				{
					indent += indentComponent;
				}
				currentDepth = depth;
			}

		}

		public void visitAttributes(ComponentStatus componentStatus, boolean entry)
		{
			try
			{
				if (entry)
				{
					indent(attributesStart);
				}
				else
				{
					indent(attributesEnd);
				}
			}
			catch (IOException e)
			{
				// Tunnel the I/O failure as an unchecked exception.
				throw new IllegalStateException(e);
			}
		}

		/**
		 * isEmpty rather than isEmptyOrWhitespace, so a marker consisting only of a newline or
		 * spaces is still written.
		 */
		private void indent(String str) throws IOException {
			if (!isEmpty(str))
			{
				writer.write(indent+str);
			}
		}

		public void visitRegularAttribute(String attributeName, Object value)
		{
			// The name attribute only feeds the component label.
			if (attributeName.equals("name"))
			{
				return;
			}
			if (ComponentStatus.META_ATTRIBUTES.contains(attributeName))
			{
				// Don't show meta attributes.
				return;
			}
			if (statusRendered && attributeName.equals("status"))
			{
				return;
			}
			reportAttribute("attribute", attributeName, value);
		}

		private void reportAttribute(String attributeType, String attributeName, Object value) {
			try
			{
				writer.write(indent);
				writer.write(indentAttribute);
				reportValue(attributeType, attributeName, value);
			}
			catch (IOException e)
			{
				// Tunnel the I/O failure as an unchecked exception.
				throw new IllegalStateException(e);
			}
		}

		public void visitStatusAttribute(String attributeName, Object value)
		{
			// Checked first so no indentation is written when no statusAttribute format exists.
			if (report.getMessageFormat(formatType, "statusAttribute") != null)
			{
				reportAttribute("statusAttribute", attributeName, value);
			}
		}

	}


	private List<String> formatTypes;
	private String locale;

	/**
	 * Loads "default", then the locale name cut before its first '-', then before its first '_',
	 * then before its first '.', then the full name, each overriding earlier keys. Example:
	 * "en_GB" loads default, en, en_GB. Only the default and full-name loads can throw. The
	 * resources field is initialised before this body runs.
	 */
	public ComponentStatusReport(String locale) throws IOException {
		this.locale = locale;
		loadLocale(FALLBACK_LOCALE);
		tryLoadLocale(locale, '-');
		tryLoadLocale(locale, '_');
		tryLoadLocale(locale, '.');
		loadLocale(locale);

		String types = (String)resources.get(addKey("formats"));
		if (types == null)
		{
			types = "text";
		}

		formatTypes = Arrays.asList(types.split(","));

		for (String type : formatTypes) {
			for (String message : FORMAT_MESSAGES) {
				addFormat(resources, getFormatKey(type, message));
			}
		}
		for (String message : FORMAT_UNTYPED_MESSAGES) {
			addFormat(resources, getFormatKey(message));
		}
	}

	/**
	 * Returns true whenever the separator occurs, even if loading failed.
	 */
	private boolean tryLoadLocale(String locale, char separator)
	{
		int sepIndex = locale.indexOf(separator);
		if (sepIndex != -1)
		{
			locale = locale.substring(0, sepIndex);
			try
			{
				this.loadLocale(locale);
			}
			catch (Exception e)
			{
				debug.fine("got exception (ignoring) while trying to load locale: "+locale);
				debug.fine("exception is : "+e.getLocalizedMessage());
			}
			return true;
		}
		return false;
	}

	/**
	 * Loads the resources for the given locale.
	 * This will overwrite existing values if they additionally exist in the locale file.
	 */
	private void loadLocale(String locale) throws IOException, InvalidPropertiesFormatException {
		// Both files load into the same properties, so messages override formats on shared keys; a
		// missing file is skipped.
		InputStream resourceAsStream = this.getClass().getClassLoader().getResourceAsStream(addResource("formats",  locale) );
		if (resourceAsStream != null)
		{
			resources.loadFromXML(resourceAsStream);
		}
		resourceAsStream = this.getClass().getClassLoader().getResourceAsStream(addResource("messages",  locale) );
		if (resourceAsStream != null)
		{
			resources.loadFromXML(resourceAsStream);
		}
	}

	public String getLocale() {
		return locale;
	}

	public List<String> getFormatTypes() {
		return formatTypes;
	}

	public static boolean isEmptyOrWhitespace(String s) {
		return (s == null || s.trim().length() == 0);
	}

	public static boolean isEmpty(String s) {
		return (s == null || s.length() == 0);
	}

	public static String getFormatKey(String key) {
		return FORMAT_PREFIX + key;
	}

	public static String getFormatKey(String type, String key) {
		return FORMAT_PREFIX + type + "." + key;
	}


	private String addKey(String key)
	{
		return FORMAT_PREFIX + key;
	}

	private String addResource(String resourceName, String locale)
	{
		// Example: ("formats","en") gives "status-formats_en.xml".
		return "status-"+resourceName+"_" + locale + ".xml";
	}

	private Properties resources = new Properties();
	/**
	 * Only non-blank patterns are present, so a missing entry makes reportValue write nothing.
	 */
	private Map<String, MessageFormat> formats = new HashMap<String, MessageFormat>();

	public MessageFormat getMessageFormat(String key) {
		return formats.get(key);
	}

	public MessageFormat getMessageFormat(String type, String key) {
		return formats.get(getFormatKey(type, key));
	}

	public String getResource(String key) {
		if (key == null) {
			return null;
		}
		return (String)resources.get(key);
	}

	public String getResourceOrEmpty(String key) {
		String resource = getResource(key);
		return (resource == null) ? "" : resource;
	}

	/**
	 * prefix+key is tried for each non-blank key in order. If nothing is found, fallbackValue is
	 * returned, or the first non-blank key when fallbackValue was null.
	 */
	public String getLocalisedResource(String prefix, String fallbackValue, String... keys) {
		for (String key : keys)
		{
			key = (key == null ? "" : key.trim());
			if (key.length() == 0)
			{
				continue;
			}
			if (fallbackValue == null)
			{
				fallbackValue = key;
			}

			key = prefix + key;
			String value = (String) resources.get(key);
			if (value != null)
			{
				return value;
			}
		}
		return fallbackValue;
	}

	/**
	 * An invalid pattern makes MessageFormat throw IllegalArgumentException, which aborts
	 * construction, so getReportForLocale returns null.
	 */
	protected final void addFormat(Map resources, String formatKey) {
		if (resources != null) {
			String formatValue = (String)resources.get(formatKey);
			if (isEmptyOrWhitespace(formatValue)) {
				return;
			}
			MessageFormat format = new MessageFormat(formatValue);

			formats.put(formatKey, format);
		}
	}

}
