/*
 * Stand-in for the maker's PresenceXml2JavaBindingUtil, which no registry serves: turns the PIDF tuples of a
 * publication into tuple entries for the space, reading the retention, activity and disposition from each tuple's
 * <r:activities> (avav:retention, first child, avav:disposition="manual") and keeping the tuple as XML.
 */
package com.jaltatia.presence.dataobject.binding;

import com.jaltatia.presence.dataobject.constants.ActivityType;
import com.jaltatia.presence.dataobject.constants.RetentionType;
import com.jaltatia.presence.dataobject.space.TupleEntry;

import ietf.params.xml.ns.pidf.Tuple;

import java.util.ArrayList;
import java.util.List;

import org.jdom.Element;
import org.jdom.output.XMLOutputter;

public final class PresenceXml2JavaBindingUtil {
    private PresenceXml2JavaBindingUtil() {
    }

    public static List<TupleEntry> getTupleEntries(String publicationEventId, String presentityUUID, List<Tuple> tuples) {
        List<TupleEntry> entries = new ArrayList<>();
        for (Tuple tuple : tuples) {
            Element activities = tuple.getElement().getChild("activities", PresenceJava2XmlBindingUtil.RPID_NS);
            TupleEntry entry = new TupleEntry();
            entry.setId(presentityUUID + ":" + tuple.getId());
            entry.setPresentityUUID(presentityUUID);
            entry.setPublicationEventId(publicationEventId);
            if (activities != null) {
                entry.setRetention(RetentionType.fromValue(
                        activities.getAttributeValue("retention", PresenceJava2XmlBindingUtil.AVAV_NS)));
                entry.setManualDisposition("manual".equals(
                        activities.getAttributeValue("disposition", PresenceJava2XmlBindingUtil.AVAV_NS)));
                List<?> activity = activities.getChildren();
                if (!activity.isEmpty()) {
                    entry.setActivity(ActivityType.fromElementName(((Element) activity.get(0)).getName()));
                }
            }
            entry.setXml(new XMLOutputter().outputString(tuple.getElement()));
            entries.add(entry);
        }
        return entries;
    }
}
