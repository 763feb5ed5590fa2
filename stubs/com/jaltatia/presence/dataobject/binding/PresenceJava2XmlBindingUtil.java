/*
 * Stand-in for the maker's PresenceJava2XmlBindingUtil, which no registry serves: turns the tuple entries of the
 * space back into PIDF tuples, and an aggregated activity into a data-model person (<d:person> with the activity
 * in <r:activities>).
 */
package com.jaltatia.presence.dataobject.binding;

import com.jaltatia.presence.dataobject.constants.ActivityType;
import com.jaltatia.presence.dataobject.space.TupleEntry;

import ietf.params.xml.ns.pidf.Tuple;
import ietf.params.xml.ns.pidf.data_model.Person;

import java.io.StringReader;
import java.util.ArrayList;
import java.util.List;

import org.jdom.Element;
import org.jdom.Namespace;
import org.jdom.input.SAXBuilder;

public final class PresenceJava2XmlBindingUtil {
    public static final Namespace PIDF_NS = Namespace.getNamespace("urn:ietf:params:xml:ns:pidf");
    public static final Namespace RPID_NS = Namespace.getNamespace("r", "urn:ietf:params:xml:ns:pidf:rpid");
    public static final Namespace AVAV_NS =
            Namespace.getNamespace("avav", "urn:jaltatia:com:presence:rpid:availability");
    public static final Namespace DM_NS = Namespace.getNamespace("d", "urn:ietf:params:xml:ns:pidf:data-model");

    private PresenceJava2XmlBindingUtil() {
    }

    /** The tuples of the entries (none for null). */
    public static List<Tuple> getTuples(List<TupleEntry> tupleEntries) {
        List<Tuple> tuples = new ArrayList<>();
        if (tupleEntries != null) {
            for (TupleEntry entry : tupleEntries) {
                try {
                    tuples.add(new Tuple((Element) new SAXBuilder().build(new StringReader(entry.getXml()))
                            .getRootElement().detach()));
                } catch (Exception e) {
                    throw new IllegalArgumentException("tuple entry without a PIDF tuple: " + entry.getXml(), e);
                }
            }
        }
        return tuples;
    }

    public static Person getPerson(ActivityType activityType) {
        Element activities = new Element("activities", RPID_NS);
        activities.addContent(new Element(activityType.getElementName(), activityType.isRpid() ? RPID_NS : AVAV_NS));
        Element person = new Element("person", DM_NS);
        person.setAttribute("id", "aggregated");
        person.addContent(activities);
        return new Person(person);
    }
}
