package com.jaltatia.apas.fw.api.status;

import com.jaltatia.apas.fw.util.TypeConversionUtility;
import com.jaltatia.apas.logging.log.Log;

import java.io.IOException;
import java.io.InputStream;
import java.io.StringReader;
import java.io.StringWriter;
import java.util.Iterator;
import java.util.List;

import org.jdom.Document;
import org.jdom.Element;
import org.jdom.input.SAXBuilder;
import org.jdom.output.Format;
import org.jdom.output.XMLOutputter;
import org.xml.sax.EntityResolver;
import org.xml.sax.InputSource;

/**
 * ComponentStatusXML encapsulates a Status (component and its statii update
 * etc) either as a ComponentStatus instance hierarchy or as Document, and
 * provides methods to convert between the two.
 * <p>
 * A feature of this class is the ability NOT to use a specific framework Config
 * mechanism to access/create the document.
 * 
 */
public class ComponentStatusXML {

	/**
	 * Debug logger; in this class only setRootComponent writes to it.
	 */
	private static Log debug = Log.getDebugLogger(
			"com.jaltatia.presence.server", "FW", ComponentStatusXML.class);

    /**
     * The XML element that is at the root of a component-status (document).
     */
    public static final String STATUS_ROOT = "status";

    /**
     * The size of the string buffer used for creating the string representation
     * of the document.
     */
    private static final int BUFFER_SIZE = 1024;

    // Constants for sub-components
    public static interface ComponentConstants {
        /**
         * The XML element that represents a component.
         */
        public static final String ROOT = "component";

        /**
         * The name of the attribute that holds the 'component id' (cid),
         */
        public static final String ATTR_NAME = "cid"; // Component ID

        /**
         * The name of the attribute 'parent' that holds the UID of the parent
         * component
         */
        public static final String PARENT = "parent";
    }

	
	/*
	 * Member variables.
	 */
    /**
     * The component that is the basis of this class.
     * <p>
     * This member and the one below are mutually-exclusive: only one is held
     * internally, the other is constructed as required.
     */
	private ComponentStatus rootComponent;

    /**
     * The Document that can provide the status as an XML document
     */
	private Document document;
	
	/*
	 * Object creation/initialisation.
	 */

    /**
     * Minimal constructor. The mand state will be null until either of the set
     * methods are called.
     */
	public ComponentStatusXML() {
	}

    /**
     * Constructor from a string.
     * 
     * @param statusXML
     *            the XML to parse to create the internal representation
     *            (a JDOM document). Cannot be null.
     */
	public ComponentStatusXML(String statusXML) {
		// A parse or build failure comes back as an IllegalArgumentException that wraps the
		// parser's exception.
		setDocumentFromString(statusXML);
	}

    /**
     * Constructs with a specified root. No indication is made as to whether the
     * root will be closed to further 'set's, so its mutability should not be
     * violated by invoking this class.
     * 
     * @param status the status to report on. 
     */
	public ComponentStatusXML(ComponentStatus status) {
		// The reference itself is held. The document is built from it only when getDocument or
		// toString first needs it.
		setRootComponent(status);
	}
	
	/*
	 * Service methods - report Component tree in XML.
	 */
    /**
     * Constructs a string report of this document.
     * 
     * @return a string report (containing XML).
     */
	@Override
	public String toString() {
        // Four-space indent and "\n" line ends are fixed, so the text is the same on every
        // platform.
        Format format = Format.getPrettyFormat().setIndent("    ");
        format.setLineSeparator("\n");
        return toString(format);
	}

    /**
     * Returns a formatted string represenation of this document. If the
     * document is not set, it is intialised first.
     * 
     * @param format
     *            the format to be used. Cannot be null.
     * 
     * @return the formatted string representation of this document.
     */
	public String toString(Format format) {
		// Builds the document from rootComponent if it was never set or has been cleared. Without
		// this call the outputter would receive null.
		getDocument(); // to ensure that this is initialised.
		// BUFFER_SIZE is only the initial capacity; the writer grows as needed.
		StringWriter writer = new StringWriter(BUFFER_SIZE);
		XMLOutputter outputter = new XMLOutputter(format);

		try {
			outputter.output(document, writer);
			return writer.toString();        
        } catch (IOException e) {
            // Writing to a StringWriter does not fail with IOException; the catch exists because
            // the outputter's signature declares it.
            throw new IllegalArgumentException("Invalid status map", e);
        }

	}

	/*
	 * Service methods - manage Dom.
	 */
    /**
     * Sets the status document from a String containing an XML representation
     * conforming to the <CODE>status</CODE> representation. The internal
     * representation (as a JDOM Document) is created, and the root component
     * is rebuilt from it.
     * <p>
     * <I>WARNING</I>: the document MUST have this form, otherwise, the class
     * will assume that the document <B>IS</B> the internal representation,
     * giving erratic results.
     * <p>
     * Doing this is of course more expensive, because the document has to be
     * constructed.
     * 
     * @param statusXML
     *            the XML to parse to create the internal representation (a
     *            JDOM document). Cannot be null.
     */
	public final void setDocumentFromString(String statusXML) {
		// The reader is created outside the try, so a null string fails here as a
		// NullPointerException, not as an IllegalArgumentException.
		StringReader reader = new StringReader(statusXML);
		
		try {
			SAXBuilder saxBuilder = createSAXBuilder();
			// A build failure leaves both fields as they were. Once the build succeeds, document
			// is replaced first and rootComponent is then rebuilt from it.
			document = saxBuilder.build(reader);
			initialiseFromDocument();
			
		} catch (Exception e) {
			throw new IllegalArgumentException(e);
		}
		
	}
	
	
    /**
     * Sets the status document from a stream containing an XML representation
     * conforming to the <CODE>status</CODE> representation. The internal
     * representation (as a JDOM Document) is created, and the root component
     * is rebuilt from it.
     * <p>
     * <I>WARNING</I>: the document MUST have this form, otherwise, the class
     * will assume that the document <B>IS</B> the internal representation,
     * giving erratic results.
     * 
     * @param statusXMLStream
     *            the XML to parse to create the internal representation (a
     *            JDOM document). Cannot be null.
     */
	public void setDocumentFromStream(InputStream statusXMLStream) {
			
		try {
			SAXBuilder saxBuilder = createSAXBuilder();
			document = saxBuilder.build(statusXMLStream);
			initialiseFromDocument();
			
		} catch (Exception e) {
            throw new IllegalArgumentException(e);
		}
	}

	
	/*
	 * Service methods - get/set root component.
	 */
	/**
	 * Returns the root Component represented by this status info bean.
	 * <p>
	 * This method can only return null if the component has not been set by
	 * construction or by calling either of the 'set' methods.
	 *
	 * @return the rootComponent in this.
	 */
    public ComponentStatus getRootComponent() {
        // After one of the document setters this is a component rebuilt from that document, not
        // the instance given to a constructor.
        return rootComponent;
    }

    /**
     * Sets the root component for this Component Status info bean. This clears
     * any document derived from a previous settings.
     * 
     * <b><u>Mutability of the component</u></b>:
     * <p>
     * The reference is held directly by this class, so any 'sets' to this
     * component will (now) also affect the content of this object.
     * <p>
     * If clients want to ensure that the status does not change, then the
     * {@link ComponentStatus#immutableStatus()} method should be invoked (and
     * the result saved and used going forward).
     * 
     * @param rootComponent
     *            The rootComponent to set.
     */
    public final void setRootComponent(ComponentStatus rootComponent) {
    	debug.finest("setRootComponent: starting ");
        this.rootComponent = rootComponent;
        // Drops the cached document so the next getDocument rebuilds it from the new root. A null
        // root then gives a bare status element.
        this.document = null;
        debug.finest("setRootComponent: finished ");
    }

	/*
	 * Accessor methods.
	 */
    /**
     * Gets the document report of this bean. If this is not set, it will
     * initialise it. In this circumstance, the document will be built on demand
     * from the status state held by this.
     * 
     * @return the Dom Document representation of this root component.
     */
	public Document getDocument() {
		// After clear() or setRootComponent(null) this yields a status root with no content.
		if (document == null) {
			initialiseDocument();
			}
		return document;
	}

	/**
	 * Sets the document as a pre-existing document attached to this
     * status. This is typically called by client code in circumstances where no
     * Config mechanism is to be used to store the document, and where the
     * client has itself been the generator of the document.
     * <p>
     * <b>WARNING</b>: this settings will <B>OVERRIDE</B> any previous setting
     * of the underlying ComponentStatus, which is rebuilt from the document.
     * <p>
     * Additionally, the content of the document is assumed to represent a
     * <CODE>status</CODE> tree. If this is not the case,
     * erratic results will accrue.
     * 
     * @param statusXMLDocument
     *            the JDOM Document representation of the status XML.
	 */
	public void setDocument(Document statusXMLDocument) {
		// Null is accepted: rootComponent becomes null as well, and a later getDocument builds an
		// empty status document.
		document = statusXMLDocument;
		initialiseFromDocument();
	}
	
	/*
	 * Service methods - clear.
	 */
    /**
     * Clears all settings for this instance: the {@link
     * #getRootComponent() root component} and any {@link #getDocument()
     * document} derived from it.
     */
	public void clear() {
		clearDocument();
		rootComponent = null;
	}
	
    /**
     * Just clears the representation Document. This is useful when the
     * component is changed after a document has been generated.
     */
	public void clearDocument() {
		document = null;
	}
	
	/*
	 * Helper methods.
	 */
    /**
     * Creates a builder that accepts a DOCTYPE but does not load external
     * entities or DTDs.
     *
     * @return the configured builder.
     */
	private static SAXBuilder createSAXBuilder() {
		SAXBuilder saxBuilder = new SAXBuilder();
		// With both external-entity features off and the resolver below, a DOCTYPE still parses,
		// but no DTD or entity content is pulled in.
		saxBuilder.setFeature("http://xml.org/sax/features/external-general-entities", false);
		saxBuilder.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
		saxBuilder.setEntityResolver(new EntityResolver() {
			public InputSource resolveEntity(String publicId, String systemId) {
				// Returns empty input rather than null, because a null return would ask the parser
				// to open the system ID itself.
				return new InputSource(new StringReader(""));
			}
		});
		return saxBuilder;
	}

    /**
     * Initialises the document from the root component.
     */
	private void initialiseDocument() {
		// The root element is named "status" and has no cid. The root component's attributes and
		// children go directly under it, not inside a component element.
		Element root = new Element(ComponentStatusXML.STATUS_ROOT);
		document = new Document(root);
		
		if (rootComponent != null) {
			fillAttributesAndChildComponents(rootComponent, root);
		}
	}
	

    /**
     * Initialises the root component from the document.
     */
	private void initialiseFromDocument() {
		if (document == null) {
			rootComponent = null;
		} else {
			// The root element's name is not checked; whatever element is at the root is read as a
			// component. A "status" root gives a component with a null cid.
			rootComponent = getComponentFromElement(document.getRootElement());
		}
	}
	
    /**
     * Constructs an element from a Component. It will be a
     * <CODE>component</CODE> Element filled with either attributes (for each
     * attribute entry in the ComponetnStatus), or subelements that
     * represent all the child components (as represnted by calling
     * {@link ComponentStatus#getComponents()}.
     * 
     * @param component
     *            the ComponetnStatus to be placed in an Element. This parameter cannot be null.
     * @return a Dom element representing the ComponetnStatus in the supplied parameter.
     */
    public static Element getComponentElementFromComponent(ComponentStatus component) {
    	Element root = null;
    	
    	// A component without a cid gets no element and null is returned. addDescendantElements
    	// then lifts its children into the parent element, and its own attributes are not written.
    	if (component.getCid() != null) {
    	
        	root = new Element(ComponentConstants.ROOT);
		    root.setAttribute(ComponentConstants.ATTR_NAME, component.getCid());
		    
			// put the attributes and child components under the root.

		    fillAttributesAndChildComponents(component, root);
		    
    	}
    	
        return root;
    }

	/**
	 * Adds to the root Element given the Elements of the nearest descendants of
	 * the component that have a cid.
	 * 
	 * @param component the ComponetnStatus whose descendants are to be added.
	 * @param root the Element to put the elements into. It cannot be null.
	 */
	private static void addDescendantElements(ComponentStatus component, Element root) {
		if (component.getComponents() != null) {
			// Example: A(cid) containing B(no cid) containing C(cid) yields element A with C as a
			// direct child.
			for (ComponentStatus childComponent : component.getComponents()) {
				Element componentEl = getComponentElementFromComponent(childComponent);
				if (null != componentEl)
					root.addContent(componentEl);
				else
					addDescendantElements(childComponent, root);
			}
		}
	}


	/**
	 * Fills the root Element given with Elements for its attributes, and call this
	 * recursively for the child components, if present.
	 * 
	 * @param component the ComponetnStatus refernece to be to get the elements from.
	 * @param root the Element to put the elements into. It cannot be null.
	 * @return the root Element given.
	 */
	private static Element fillAttributesAndChildComponents(ComponentStatus component, Element root) {
		
		// childleaf components
		addDescendantElements(component, root);
		
		// attributes
		for (String attributeName : component.getAttributes().keySet()){
		    // Attribute elements follow the component elements added above. Each is named after
		    // its key, and a key that is not a valid XML name makes the JDOM Element constructor
		    // throw.
		    Element attributeEl = new Element(attributeName);
		    Object attr = component.getAttributes().get(attributeName);
	  	    String text = TypeConversionUtility.getReportTextFromObjectValue(attr);

		    attributeEl.setText(text);
		    
		    root.addContent(attributeEl);
		}

		
		return root;
	}
 
   
    /**
     * Constructs a <CODE>component</CODE> Component from DOM Element.
     * It will relate to all the subelements (component, or attributes) in the element.
     * 
     * @param componentEl the element to get the Component from. This parameter must not be null.
     * 
     * @return a ComponetnStatus containing the components and attributes defined in the element.
     */
    private static ComponentStatus getComponentFromElement(Element componentEl) {
    	
    	String cid = componentEl.getAttributeValue(ComponentConstants.ATTR_NAME);
	    // cid is null when the element has no cid attribute.
	    ComponentStatus component = new ComponentStatus(cid);
	    
	    // get the sub elements
    	List<?> children = componentEl.getChildren();
	    for (Iterator<?> keyIterator = children.iterator(); keyIterator.hasNext();) {
	    	// JDOM getChildren returns only elements, so the cast holds; text and comment nodes
	    	// are skipped.
	    	Element sub = (Element) keyIterator.next();
	    	String subName = sub.getName();
	    	
	    	// Any child named "component" is read as a subcomponent and every other name as an
	    	// attribute, so an attribute named "component" does not round-trip.
	    	if (subName.equals(ComponentConstants.ROOT))
		    	// a component
	    		 component.addOrUpdateComponent(getComponentFromElement(sub));
	    	else {
	    		// Only the element's own text is read; elements nested inside an attribute element
	    		// are ignored.
	    		Object attr = TypeConversionUtility.getObjectValueFromText(sub.getText());
	    		
		    	// presume an attribute.
	    		component.setAttribute(subName, attr);
	    	}
		}
	    
		return component;
	}

	
	/*
	 * Pseudo accessor methods for the 'sub' root component.
	 *
	 */

    /**
     * Convenience method to give a pseudo-root to the Faulting hierarchy.
     * @return the first component in the reporting tree, or null if none.
     */
    public ComponentStatus getSubRootComponent() {
    	// Null when there is no root or the root has no children; otherwise the first child in
    	// list order.
    	if (rootComponent != null)
    	if (rootComponent.getComponentsCount() != 0)
    	return rootComponent.getComponents().get(0);
    	
        // else no subcomponent.
    	return null;
	}
    
}
