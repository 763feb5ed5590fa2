package com.jaltatia.apas.introspect;

import com.jaltatia.apas.exceptions.APASException;
import com.jaltatia.apas.exceptions.InValidException;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.jdom.Attribute;
import org.jdom.Element;

public class JDOMParser {

    public JDOMParser(){}
    
    public void parse(Object obj, Element parentEl)
    {
        parse(obj, parentEl, false);
    }
    /**
     * With lax true, unknown attributes and elements are skipped instead of raising
     * InValidException. The required-setter check runs in both modes.
     */
    public void parse(Object obj, Element parentEl, boolean lax) {

        // examine this object in detail
        Introspect introspect = Introspect.find(obj.getClass());

        // Collects the setter names filled from attributes or leaf child elements, for the
        // required check at the end.
        Set<String> setAttributes = new HashSet<String>();

        // list all the attributes for the element based on the introspection
        List<Attribute> attributes = parentEl.getAttributes();
        for (Attribute attr : attributes) {
            parseAttributes(parentEl, attr, introspect, obj, setAttributes, lax);
        }

        // list all the child elements
        List<Element> elements = parentEl.getChildren();
        for (Element el : elements) {
            parseChild(parentEl, el, introspect, obj, setAttributes, lax);
        }

        // every required setter must have been set, otherwise throw an
        // exception
        for (Setter setter : introspect.getSetters().values()) {

            checkAttributes(setter, setAttributes, parentEl);
        }

    }

    private void parseAttributes(Element parentEl, Attribute attr,
            Introspect introspect, Object obj, Set<String> setAttributes, boolean lax) throws APASException, InValidException {
        // remove dashes in attributes and lower case
        String name = attr.getName().toLowerCase().replace("-", "");
        // If not a set name and not lax throw Invalid exception
        if (introspect.getSetters().get(name) == null && !lax)
         {
            throw new InValidException("Unknown attribute : " + name
                    + " in element " + parentEl);
        }
        
        // if it is set the attribute using the introsepect 
        if (introspect.getSetters().get(name) != null) {
            introspect.setAttribute(obj, name, attr.getValue());
            setAttributes.add(name);
        }
        
    }

    private void parseChild(Element parentEl, Element el,
            Introspect introspect, Object obj, Set<String> setAttributes, boolean lax) throws APASException {
        // remove dashes in element and lower case
        String name = el.getName().toLowerCase().replace("-", "");

        String strText = el.getText();

        // A childless element with text counts as a leaf when a setter matches or the text is not
        // all whitespace. Whitespace-only text with no setter falls through to the nested
        // branches. The untrimmed text is what gets set.
        if (strText.length() > 0 && el.getChildren().size() == 0
                && (introspect.getSetters().get(name) != null || el.getTextTrim().length() > 0)) {
            // we have a leaf setter

            if (introspect.getSetters().get(name) != null) {
                introspect.setAttribute(obj, name, strText);
                setAttributes.add(name);

            } else if (introspect.getAdders().get(name) != null) {
                // The add method receives the element text as a String, whatever argument type it
                // declares.
                introspect.storeNested(obj, name, strText);

            } else if (!lax) {

                throw new InValidException("Unknown child element : " + name
                        + " in element " + parentEl);
            }
        } else if (introspect.getAdders().get(name) != null) {
            
            // we have a nested element that can be added to the parent
            // do another level
            
            Object child = introspect.createNested(name);
            
            // The child is parsed fully, including its own required check, before it is stored on
            // the parent.
            parse(child, el, lax);

            introspect.storeNested(obj, name, child);
            
        } else if (introspect.getCreateNestedMap().get(name) != null) {
            
            // we have a nested element that is determined by the name of the element
            
            Object child = introspect.createNested(obj, name);
            
            // No storeNested follows; the object returned by the create method is only filled in.
            parse(child, el, lax);

        } else if (!lax) {
            throw new InValidException("Unknown nested element : " + name
                    + " in element " + parentEl);
        }
    }

    private void checkAttributes(Setter setter, Set<String> setAttributes,
            Element parentEl) throws InValidException {
        
        // A required setter is satisfied by either an attribute or a leaf child element of that
        // name.
        if (setter.isRequired()
                && !setAttributes.contains(setter.getName())) {
            // found one that didn't work
            throw new InValidException("Missing required attribute "
                    + setter.getName() + " in element " + parentEl.getName());
        }

    }

}
