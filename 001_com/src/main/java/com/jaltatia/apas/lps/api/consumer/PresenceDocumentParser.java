package com.jaltatia.apas.lps.api.consumer;

import com.jaltatia.apas.lps.api.JaltatiaPIDF;
import com.jaltatia.apas.lps.api.Channel;

import java.io.File;
import java.io.IOException;
import java.io.StringReader;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Scanner;

import org.jdom.Element;
import org.jdom.JDOMException;
import org.jdom.input.SAXBuilder;

/**
 * Utility class for parsing a PIDF <b>presence</b> document in an
 * XML format string. This does NOT process XML that contains a PIDF
 * <b>watcherinfo</b> document.
 * <p>
 * A <b>presence</b> document has a <b>presence</b> root element with an
 * <b>entity</b> attribute, containing <b>tuple</b> child elements and an
 * optional <b>person</b> element.
 * <p>
 * The most important data points off the <b>presence</b> object
 * are the entity URI represented by the <b>entity</b>
 * attribute, the optional person element represented by
 * <b>person</b> object, and the child tuple elements.
 *
 * @see Element
 * @see JaltatiaPIDF
 */
public class PresenceDocumentParser {

    private final Element presence;
    private String entityURI;

    private Element personElement;
    private String personActivity;

    private final List<Element> tuples = new ArrayList<Element>();

    // Note tuple data elements
    private Element noteTuple;
    private String manualNote;

    // Manual Disposition tuple data elements
    private Element manualDispositionTuple;
    private String manualDispositionActivity;
    private boolean retainedManualDisposition;

    // Phone tuple data elements
    private Element phoneTuple;
    private String phoneActivity;

    // Video tuple data elements
    private Element videoTuple;
    private String videoActivity;

    // Enterprise IM tuple data elements
    private final List<Element> enterpriseIMTuples = new ArrayList<Element>();
    private final List<ContactActivity> enterpriseIMActivities = new ArrayList<ContactActivity>();


    /**
     * Construct a presence document parse for an XML format presence document.
     * <p>
     * The XML is parsed and processed to extract the various data members
     * to gain random access to the underlying document.
     *
     * @param xml the XML representation of the presence document
     *
     * @throws IOException Error string not readable
     * @throws JDOMException Error parsing string as XML.
     * @throws IllegalArgumentException if argument is not a valid XML presence document.
     */
    public PresenceDocumentParser(String xml) throws IOException, JDOMException {
        // external entities and DTDs are not resolved
        SAXBuilder builder = new SAXBuilder();
        // Each feature is set on the builder before build() runs, so it applies to the parse of
        // this string.
        builder.setFeature("http://xml.org/sax/features/external-general-entities", false);
        builder.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
        builder.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
        // Only the root element is kept. The Document itself is not held by this object.
        presence = builder.build(new StringReader(xml)).getRootElement();

        // Only the local name is compared here. A root named presence in another namespace passes
        // this check and is rejected by the namespace test below.
        if (!"presence".equals(presence.getName())) {
            throw new IllegalArgumentException(
                    "XML is not a valid Jaltatia PIDF document - does not contain presence");
        }

        if (!JaltatiaPIDF.PIDF_NS.equals(presence.getNamespace()))
        {
            throw new IllegalArgumentException(
                    "XML is not a valid Jaltatia PIDF document - wrong namespace");
        }

        // Each parse step reads only the root element, so none of them depends on the results of
        // another.
        parseEntityURI();

        parsePersonElement();

        parseTuples();
    }

    /**
     * Get the <b>presence</b> root element of the PIDF XML document.
     *
     * @return JDOM Element references to the <b>presence</b> XML element.
     */
    public Element getPresence() {
        return presence;
    }

    /**
     * Obtain the entity URI for this presence document. The entity
     * URI corresponds to the <b>entity</b> attribute of the <b>presence</b>
     * object.
     *
     * @return the entity URI for this presence document.
     */
    public String getEntityURI() {
        return entityURI;
    }

    /**
     * Parse the presence document and extract the entity URI.
     */
    private void parseEntityURI() {
        // This is null when the root has no entity attribute. The value is not validated as a URI.
        this.entityURI = presence.getAttributeValue("entity");
    }

    public boolean hasPersonElement() {
        return getPersonElement() != null;
    }

    /**
     * Get the optional <b>person</b> element from the presence document.
     * The <b>person</b> element may not exist if presence does not contain
     * data objects or the provider does not support data objects.
     *
     * @return the jdom element representation of the <b>person</b> data object.
     */
    public Element getPersonElement() {
        return personElement;
    }

    public String getPersonActivity() {
        return personActivity;
    }

    /**
     * Get the complete list of <b>tuple</b> objects within this presence document.
     *
     * @return the list of <b>tuple</b> objects as JDOM Element data structures.
     */
    public List<Element> getTuples() {
        // This returns the internal list itself. Adding to it or removing from it changes what
        // getTupleCount() reports.
        return tuples;
    }

    public int getTupleCount() {
        return tuples.size();
    }

    public Element getNoteTuple() {
        return noteTuple;
    }

    public boolean hasNote() {
        return getNoteTuple() != null;
    }

    public String getManualNote() {
        return manualNote;
    }

    public Element getManualDisposition() {
        return manualDispositionTuple;
    }

    /**
     * This is true only if some Manual Disposition tuple had retention="retain" in the AVAV
     * namespace. Once set, it is never cleared.
     */
    public boolean hasRetainedManualDisposition() {
        return retainedManualDisposition;
    }

    public String getManualDispositionActivity() {
        return manualDispositionActivity;
    }

    public Element getPhoneTuple() {
        return phoneTuple;
    }

    public boolean hasPhoneTuple() {
        return getPhoneTuple() != null;
    }

    public String getPhoneActivity() {
        return phoneActivity;
    }

    public Element getVideoTuple() {
        return videoTuple;
    }

    public boolean hasVideoTuple() {
        return getVideoTuple() != null;
    }

    public String getVideoActivity() {
        return videoActivity;
    }

    /**
     * This list and getEnterpriseIMActivities() are filled together, so index i of each refers to
     * the same tuple.
     */
    public List<Element> getEnterpriseIMTuples() {
        return enterpriseIMTuples;
    }

    public boolean hasEnterpriseIMTuple() {
        return !getEnterpriseIMTuples().isEmpty();
    }

    public int getEnterpriseIMTupleCount() {
        return getEnterpriseIMTuples().size();
    }

    public List<ContactActivity> getEnterpriseIMActivities() {
        return enterpriseIMActivities;
    }

    /**
     * Get the tuple identifier value from the <b>id</b> attribute of
     * the tuple element.
     *
     * @param tuple JDOM element of type <b>tuple</b>
     *
     * @return the string value of the <b>id</b> attribute
     *
     * @exception IllegalArgumentException if argument is null or not a <b>tuple</b> element.
     */
    public String getTupleId(Element tuple) {
        // Only the local name is checked. A tuple from another document or namespace is accepted.
        validTuple(tuple);

        return tuple.getAttributeValue("id");
    }

    /**
     * Get the activity string from the tuple from the rich presence <b>activities</b> element.
     *
     * @param tuple JDOM element of type <b>tuple</b>
     *
     * @return the string value of the <b>activities</b> element.
     *
     * @exception IllegalArgumentException if argument is null or not a <b>tuple</b> element.
     */
    public String getActivity(Element tuple) {
        validTuple(tuple);

        Element activitiesElem = tuple.getChild("activities",
                                                JaltatiaPIDF.RPID_NS);
        if (activitiesElem == null) {
            return null;
        }

        // The first child of activities is used, whatever its namespace. For example, activities
        // holding busy then away gives "busy", because getName() drops the prefix. Text nodes are
        // not children here.
        List activities = activitiesElem.getChildren();
        if (activities.isEmpty()) {
            return null;
        }

        Element activity = (Element) activities.get(0);
        return activity.getName();
    }

    /**
     * Get the contact URI from the tuple.
     *
     * @param tuple JDOM element of type <b>tuple</b>
     *
     * @return the string value of the contact element.
     *
     * @exception IllegalArgumentException if argument is null or not a <b>tuple</b> element.
     */
    public String getContact(Element tuple) {

        validTuple(tuple);

        Element contactElem = tuple.getChild("contact", JaltatiaPIDF.PIDF_NS);
        if (contactElem == null) {
            return null;
        }

        // An empty contact element gives "" rather than null.
        return contactElem.getTextTrim();
    }

    /**
     * Returns the presence class from the <b>class</b> element of the tuple.
     *
     * @param tuple JDOM element of type <b>tuple</b>
     *
     * @return the string value of the class element.
     *
     * @exception IllegalArgumentException if argument is null or not a <b>tuple</b> element.
     */
    public String getClass(Element tuple) {
        validTuple(tuple);

        Element classElem = tuple.getChild("class", JaltatiaPIDF.RPID_NS);
        if (classElem == null) {
            return null;
        }

        return classElem.getTextTrim();
    }

    /**
     * Returns the presence class from the <b>vClass</b> element of the tuple.
     *
     * @param tuple JDOM element of type <b>tuple</b>
     *
     * @return the string value of the class element.
     *
     * @exception IllegalArgumentException if argument is null or not a <b>tuple</b> element.
     */
    public String getVClass(Element tuple) {
        validTuple(tuple);

        Element vclassElem = tuple.getChild("vClass", JaltatiaPIDF.AVCL_NS);
        if (vclassElem == null) {
            return null;
        }

        return vclassElem.getTextTrim();
    }

    /**
     * Get the tuple timestamp from the <b>timestamp</b> element of the tuple.
     * This is a short-cut to navigating the tuple to get the <b>timestamp</b>
     * element based on it being a required child element of the tuple.
     *
     * @param tuple JDOM element representing a presence tuple.
     *
     * @return the timestamp string or null if no timestamp present.
     *
     * @exception IllegalArgumentException if argument is null or not a <b>tuple</b> element.
     */
    public String getTimestamp(Element tuple) {
        validTuple(tuple);

        Element timestampElem = tuple.getChild("timestamp", JaltatiaPIDF.PIDF_NS);
        if (timestampElem == null) {
            return null;
        }

        return timestampElem.getTextTrim();
    }

    /**
     * Obtain the tuple status from the tuple's <b>status</b> child element.
     *
     * @param tuple JDOM element representing a presence tuple.
     *
     * @return the tuple status string or null if no status present.
     *
     * @exception IllegalArgumentException if argument is null or not a <b>tuple</b> element.
     */
    public String getBasicStatus(Element tuple) {
        validTuple(tuple);

        Element statusElem = tuple.getChild("status", JaltatiaPIDF.PIDF_NS);
        if (statusElem == null) {
            return null;
        }

        // A basic element placed directly under the tuple, outside status, is not found and gives
        // null.
        Element basicElem = statusElem.getChild("basic", JaltatiaPIDF.PIDF_NS);
        if (basicElem == null) {
            return null;
        }

        return basicElem.getTextTrim();
    }

    /**
     * This either throws or returns true. Callers use it only for the exception.
     */
    private boolean validTuple(Element tuple) {
        if (tuple == null) {
            throw new IllegalArgumentException("Tuple cannot be null");
        }

        if (!"tuple".equals(tuple.getName())) {
            throw new IllegalArgumentException("Not a valid tuple element");
        }

        return true;
    }

    /**
     * Extract the <b>person</b> element and its activity from the document.
     */
    private void parsePersonElement() {
        // retrieve potential person element that is present
        personElement = presence.getChild("person", JaltatiaPIDF.DM_NS);
        // personActivity stays null if there is no person element, no activities element, or the
        // activities element is empty.
        if (personElement != null) {
            Element activitiesElem = this.personElement.getChild("activities",
                                                                 JaltatiaPIDF.RPID_NS);
            if (activitiesElem != null) {
                List activities = activitiesElem.getChildren();
                if (!activities.isEmpty()) {
                    Element activity = (Element) activities.get(0);
                    personActivity = activity.getName();
                }
            }
        }
    }

    /**
     * Retrieve all of the presence tuples from the document and process
     * each one.
     */
    private void parseTuples() {
        // Only tuple children in the PIDF namespace are taken. Tuples in any other namespace
        // appear neither in getTuples() nor in the typed fields.
        List children = presence.getChildren("tuple", JaltatiaPIDF.PIDF_NS);
        for (Iterator it = children.iterator(); it.hasNext();) {
            Element tuple = (Element) it.next();
            parseTuple(tuple);
        }
    }

    /**
     * Process a tuple element.
     *
     * @param tuple JDOM element representing a presence tuple.
     */
    private void parseTuple(Element tuple) {
        // Every tuple is recorded before it is classified, so getTuples() also includes the Note
        // and Manual Disposition tuples.
        tuples.add(tuple);

        // Get the contact and class elements

        Element contactElem = tuple.getChild("contact", JaltatiaPIDF.PIDF_NS);
        Element classElem = tuple.getChild("class", JaltatiaPIDF.RPID_NS);

        String contact = null;
        String className = null;
        if (contactElem != null) {
            contact = contactElem.getTextTrim();
        }

        if (classElem != null) {
            // getClass repeats the RPID class lookup and gives the same trimmed text as classElem.
            className = getClass(tuple);
        }

        // Note and Manual Disposition are recognised by the class text and the contact text
        // together. The early return keeps them from also being treated as a channel tuple.
        if ("Jaltatia Application".equals(className) &&
            "Note".equals(contact)) {
            // If several Note tuples are present, the last one becomes noteTuple.
            noteTuple = tuple;
            parseNote();

            return;
        }

        if ("Jaltatia Application".equals(className) &&
            "Manual Disposition".equals(contact)) {
            // With several Manual Disposition tuples, the last one is kept as the tuple.
            // manualDispositionActivity takes the last non-empty activity.
            manualDispositionTuple = tuple;

            parseManualActivity();

            return;
        }

        // Phone tuple
        if (Channel.PHONE.getClassName().equals(className)) {
            // Phone and video keep only the last matching tuple. Enterprise IM keeps every one, in
            // document order.
            phoneTuple = tuple;
            phoneActivity = getActivity(tuple);
        }

        // Video tuple
        else if (Channel.VIDEO.getClassName().equals(className)) {
            videoTuple = tuple;
            videoActivity = getActivity(tuple);
        }

        // Enterprise IM tuple
        else if (Channel.ENTERPRISE_IM.getClassName().equals(className)) {
            enterpriseIMTuples.add(tuple);

            String activity = getActivity(tuple);

            // contact comes from the trimmed PIDF contact text and is null when that element is
            // missing.
            ContactActivity contactActivity = new ContactActivity(contact, activity);
            enterpriseIMActivities.add(contactActivity);
        }
    }

    /**
     * Process the manual disposition.
     */
    private void parseManualActivity() {

        if (manualDispositionTuple != null) {
            Element activitiesElem = manualDispositionTuple.getChild("activities",
                                                                     JaltatiaPIDF.RPID_NS);
            if (activitiesElem != null) {

                String retention = activitiesElem.getAttributeValue("retention",
                                                                    JaltatiaPIDF.AVAV_NS);
                // Only the exact value "retain" sets the flag. Any other value or a missing
                // attribute leaves it unchanged.
                if ("retain".equals(retention)) {
                    retainedManualDisposition = true;
                }

                List activities = activitiesElem.getChildren();
                if (!activities.isEmpty()) {
                    Element activity = (Element) activities.get(0);
                    manualDispositionActivity = activity.getName();
                }
            }
        }
    }

    /**
     * Process the manual note.
     */
    private void parseNote() {
        if (noteTuple != null) {
            Element noteElem = noteTuple.getChild("note",
                                                  JaltatiaPIDF.PIDF_NS);
            if (noteElem != null) {
                // Trimmed note text. An empty note element gives "".
                manualNote = noteElem.getTextTrim();
            }
        }
    }


    /**
     * This is a command-line dump of a presence file. args[0] is the file path.
     */
    public static void main (String[] args) {

        try {
            // The \Z delimiter makes next() return the whole file as one token. An empty file
            // makes next() throw, and that exception is printed below.
            Scanner s = new Scanner(new File(args[0])).useDelimiter("\\Z");
            String content = s.next();
            s.close();

            PresenceDocumentParser parser = new PresenceDocumentParser(content);

            System.out.println("Entity URI: " + parser.getEntityURI());
            System.out.println("Tuple Count: " + parser.getTupleCount());

            System.out.println("Has Phone Tuple? " + parser.hasPhoneTuple());
            System.out.println("Phone Activity: " + parser.getPhoneActivity());

            System.out.println("Has Video Tuple? " + parser.hasVideoTuple());
            System.out.println("Video Activity: " + parser.getVideoActivity());

            System.out.println("Has Enterprise IM Tuple? " + parser.hasEnterpriseIMTuple());
            System.out.println("Enterprise IM Tuple Count: " + parser.getEnterpriseIMTupleCount());
            List<ContactActivity> imActivities = parser.getEnterpriseIMActivities();

            for (ContactActivity value : imActivities) {
                System.out.println("Enterprise IM Contact: " + value.getContact() +
                                   " Activity: " + value.getActivity());
            }

            System.out.println("Has Jaltatia Application Note Tuple? " + parser.hasNote());
            System.out.println("Note: " + parser.getManualNote());

            System.out.println("Has Jaltatia Application Manual Dispostion? " +
                                parser.hasRetainedManualDisposition());
            System.out.println("Manual Disposition: " + parser.getManualDispositionActivity());

            List tuples = parser.getTuples();

            for (Iterator ti = tuples.iterator(); ti.hasNext();) {
                Element tuple = (Element) ti.next();

                System.out.println("Tuple ID: " + parser.getTupleId(tuple));
                System.out.println("Tuple Basic Status: " + parser.getBasicStatus(tuple));
                System.out.println("Tuple Activity: " + parser.getActivity(tuple));
                System.out.println("Tuple Contact: " + parser.getContact(tuple));
                System.out.println("Tuple Class: " + parser.getClass(tuple));
                System.out.println("Tuple VClass: " + parser.getVClass(tuple));
                System.out.println("Tuple Timestamp: " + parser.getTimestamp(tuple));
            }

        }
        catch (Exception ex) {
            ex.printStackTrace();
        }
    }
}
