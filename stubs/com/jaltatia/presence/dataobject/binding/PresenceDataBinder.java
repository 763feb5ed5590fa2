/*
 * Stand-in for the maker's PresenceDataBinder, which no registry serves: binds PIDF presence documents (XML) to
 * PresenceEnvelope objects and back, with JDOM. Tuples and the other child elements keep their whole content.
 */
package com.jaltatia.presence.dataobject.binding;

import com.jaltatia.presence.dataobject.common.PresenceEnvelope;

import ietf.params.xml.ns.pidf.Presence;
import ietf.params.xml.ns.pidf.Tuple;
import ietf.params.xml.ns.pidf.data_model.Person;

import java.io.StringReader;

import org.jdom.Document;
import org.jdom.Element;
import org.jdom.input.SAXBuilder;
import org.jdom.output.XMLOutputter;

public final class PresenceDataBinder {
    private static final PresenceDataBinder INSTANCE = new PresenceDataBinder();

    private PresenceDataBinder() {
    }

    public static PresenceDataBinder getInstance() {
        return INSTANCE;
    }

    public String getPresenceString(PresenceEnvelope presence) throws DataBinderException {
        Presence pidf = presence.getPidf();
        Element root = new Element("presence", PresenceJava2XmlBindingUtil.PIDF_NS);
        if (pidf.getEntity() != null) {
            root.setAttribute("entity", pidf.getEntity());
        }
        for (Tuple tuple : pidf.getTuple()) {
            root.addContent((Element) tuple.getElement().clone());
        }
        for (Object any : pidf.getAny()) {
            if (any instanceof Person) {
                root.addContent((Element) ((Person) any).getElement().clone());
            } else if (any instanceof Element) {
                root.addContent((Element) ((Element) any).clone());
            } else {
                throw new DataBinderException("cannot bind " + any, null);
            }
        }
        return new XMLOutputter().outputString(new Document(root));
    }

    public PresenceEnvelope getPresenceObject(String xml) throws DataBinderException {
        Element root;
        try {
            SAXBuilder builder = new SAXBuilder();
            builder.setFeature("http://xml.org/sax/features/external-general-entities", false);
            builder.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
            builder.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
            root = builder.build(new StringReader(xml)).getRootElement();
        } catch (Exception e) {
            throw new DataBinderException("not a presence document: " + xml, e);
        }
        if (!"presence".equals(root.getName()) || !PresenceJava2XmlBindingUtil.PIDF_NS.equals(root.getNamespace())) {
            throw new DataBinderException("not a PIDF presence document: " + root.getQualifiedName(), null);
        }
        PresenceEnvelope presence = new PresenceEnvelope();
        presence.getPidf().setEntity(root.getAttributeValue("entity"));
        for (Object child : root.getChildren().toArray()) {
            Element element = (Element) ((Element) child).detach();
            if ("tuple".equals(element.getName()) && PresenceJava2XmlBindingUtil.PIDF_NS.equals(element.getNamespace())) {
                presence.getPidf().getTuple().add(new Tuple(element));
            } else if ("person".equals(element.getName())
                    && PresenceJava2XmlBindingUtil.DM_NS.equals(element.getNamespace())) {
                presence.getPidf().getAny().add(new Person(element));
            } else {
                presence.getPidf().getAny().add(element);
            }
        }
        return presence;
    }
}
