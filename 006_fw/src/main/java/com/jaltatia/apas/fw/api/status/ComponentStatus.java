package com.jaltatia.apas.fw.api.status;

import com.jaltatia.apas.fw.impl.status.ComponentStatusAggregationVisitor;
import com.jaltatia.apas.fw.impl.status.DefaultComponentStatusVisitation;
import com.jaltatia.apas.fw.util.TypeConversionUtility;
import com.jaltatia.apas.logging.log.Log;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * The purpose of this class is three-fold:
 *   Convenience wrapper for typical status attributes
 *   Convenience setters for the common attributes of UC components
 *   Flexible Hierarchical model for other attributes
 *
 * Note that this class does have status attribute specific setters/getters,
 * but these just use the various attributes (name/value pairs) in typical use without the caller
 * having to specify the attribute name.  This is essentially convenience wrappers for certain attributes
 *
 */
public class ComponentStatus
{
   	private static Log debug = Log.getDebugLogger("com.jaltatia.presence.server","FW",ComponentStatus.class);

	/**
	 * Attributes that give hints for traversal and aggregation rather than describing state.
	 */
	public static final List<String> META_ATTRIBUTES = Arrays.asList(
		MetaConstants.STATUS_AGGREGATE
	);

	public static class StatusValue {
		/**
		 * Holds the status name with any leading "!" removed. A null input leaves value null and
		 * isNot false.
		 */
		private String value;
		private boolean isNot;
		public StatusValue(String value) {
			this.isNot = isNegated(value);
			if (isNot) {
				this.value = value.substring(1);
			}
			else {
				this.value = value;
			}
		}
		/**
		 * Keeps whichever of the two has the lower rank in STATUS_CONSTANTS. For example, "active"
		 * (5) and "!started" (2) give "!started". Equal ranks OR their negations. A name not in
		 * the list has index -1 and so is always chosen over a known one.
		 */
		public StatusValue(String value1, String value2) {	// constructs a StatusValue composing the two given StatusValues, used in aggregation
			StatusValue vStatus1 = new StatusValue(value1);
			StatusValue vStatus2 = new StatusValue(value2);
			// compose the value... if values are the same, compose the isNot values via OR
			int iStatus1 = STATUS_CONSTANTS.indexOf(vStatus1.value);	// "enabled", "configured", "started", "licensed", "connected", "active"
			int iStatus2 = STATUS_CONSTANTS.indexOf(vStatus2.value);
			if (iStatus1 == iStatus2) {		// values are equal, OR not's
				value = vStatus1.value;
				isNot = vStatus1.isNot || vStatus2.isNot;		// OR not flag
			}
			else if (iStatus1 < iStatus2) {		// later index means closer to active... want closer to disabled
				value = vStatus1.value;
				isNot = vStatus1.isNot;
			}
			else {
				value = vStatus2.value;
				isNot = vStatus2.isNot;
			}
		}
		public String toString() {
			if (isNot) {
				return "!"+value;
			}
			return value;
		}
		/**
		 * Keeps the one with the higher rank in STATUS_CONSTANTS. On a tie the negated one is
		 * returned; if neither is negated, sValue2 is returned.
		 */
		public static StatusValue lesserOf(StatusValue sValue1, StatusValue sValue2) {
			int comparison = compareStatus(sValue1.value, sValue2.value);
			if (comparison < 0) {
				return sValue2;
			}
			if (comparison > 0) {
				return sValue1;
			}
			// if either is a "!"... then it is lesser
			if (sValue1.isNot) {
				return sValue1;
			}
			else {
				return sValue2;
			}
		}
	}

	private static boolean isNegated(final String status) {
		return ((status != null) && (status.length() > 0) && (status.charAt(0) == '!'));
	}

	/**
	 * Gives rank2 - rank1 and ignores negation. For example, ("enabled", "active") gives 5 - 0 =
	 * 5. A positive result means status1 is closer to "enabled".
	 */
	public static int compareStatus(final String status1, final String status2) {
		StatusValue vStatus1 = new StatusValue(status1);
		StatusValue vStatus2 = new StatusValue(status2);
		int iStatus1 = STATUS_CONSTANTS.indexOf(vStatus1.value);
		int iStatus2 = STATUS_CONSTANTS.indexOf(vStatus2.value);
		return iStatus2 - iStatus1;
	}

	public static StatusValue getStatusValue(final String status1, final String status2) {
		return new StatusValue(status1, status2);
	}

	/**
	 * The order of this list is the ranking used by compareStatus and StatusValue. Reordering it
	 * changes the results of aggregation.
	 */
	public static final List<String> STATUS_CONSTANTS = Collections.unmodifiableList(Arrays.asList(
		StatusConstants.ENABLED,
		StatusConstants.CONFIGURED,
		StatusConstants.STARTED,
		StatusConstants.LICENSED,
		StatusConstants.CONNECTED,
		StatusConstants.ACTIVE
	));

	/**
	 * this empty Map is used when getAttributes is called to avoid returning null
	 */
	private static final Map<String, Object> EMPTY_ATTRIBUTES = new LinkedHashMap<String, Object>();


	/**
	 * Immutable, so adding to the list that getComponents returns for a childless instance throws
	 * UnsupportedOperationException.
	 */
	private static final List<ComponentStatus> EMPTY_COMPONENTS = Collections.emptyList();


	/**
	 * Note that this is the component id, NOT the status of the components.
	 */
	private String cid;

	/**
	 * Close-coupled attributes such as state, name, hostname, last active time/date, version...
	 * Basically attributes that are directly tied to THIS component, as opposed to
	 * attributes that are aggregated across sub-components
	 */
	private LinkedHashMap<String, Object> attributes;

	/**
	 * Created on first add, and null means no children. Children keep insertion order, and
	 * addOrUpdateComponent points each child's parent back at this instance.
	 */
	private List<ComponentStatus> components;
	private ComponentStatus parent;

	public ComponentStatus(String cid) {
		this.cid = cid;
	}

	public String getCid() {
		return cid;
	}

	public void setCid(String cid) {
		this.cid = cid;
	}

	public synchronized void clear() {
		clearAttributes();
		clearComponents();
	}

	public synchronized void clearComponents() {
		if (components != null) {
			components.clear();
		}
	}

	public synchronized void clearAttributes() {
		if (attributes != null) {
			attributes.clear();
		}
	}

	/**
	 * attributeName must not be null. "parent" is ignored and "cid" goes to the cid field. A null
	 * value removes the entry, and the map is created lazily on the first non-null put.
	 */
	public synchronized void setAttribute(String attributeName, Object value) {
		if (attributeName.equals("parent")) {
			// do nothing... the parent attribute is set internally
		}
		else if (attributeName.equals("cid")) {
			// setting a "cid" attribute really means set the cid property (differs from xml where cid is on a different type of element)
			setCid(value==null?null:value.toString());
		}
		else if (value == null) {
			if (attributes != null) {
				attributes.remove(attributeName);
			}
		}
		else {
			if (attributes == null) {
				attributes = new LinkedHashMap<String, Object>();
			}
			attributes.put(attributeName, value);
		}
	}

	public synchronized ComponentStatus getParent() {
		return parent;
	}

	private synchronized void setParent(ComponentStatus parent) {
		this.parent = parent;
	}

	// ATTRIBUTES... convenience setters

	public void setAttributeIfNonEmpty(String attributeName, Object value) {
		// Null and "" are skipped, so unlike setAttribute this never removes an entry. Boolean
		// false is still stored.
		if (!isEmpty(value)) {
			setAttribute(attributeName, value);
		}
	}

	public void setReasonString(String reason) {
		setAttribute(AttributeConstants.REASON, reason);
	}

	public synchronized void setLastActivityString(String lastActivity) {
		// A non-null activity also refreshes the timestamp. A null one removes lastactivity but
		// keeps the old timestamp.
		if (lastActivity!=null) {
			setTimestamp(new Date());
		}
		setAttribute(AttributeConstants.LASTACTIVITY, lastActivity);
	}

	// convenience setters

	public void setEnabled(boolean enabled) {
		setAttributeIfNonEmpty(StatusConstants.ENABLED, enabled);
	}

	public void setLicensed(boolean licensed) {
		setAttributeIfNonEmpty(StatusConstants.LICENSED, licensed);
	}

	public void setLicensedDetail(String detail) {
		setAttribute(StatusConstants.LICENSE_DETAIL, detail);
	}

	public void setConfigured(boolean configured) {
		setAttributeIfNonEmpty(StatusConstants.CONFIGURED, configured);
	}

	/**
	 * Starting and stopping exclude each other: true clears the other flag. False removes the flag
	 * instead of storing false.
	 */
	public synchronized void setStarting(boolean starting) {
		if (starting) {
			setAttribute(AttributeConstants.STOPPING, null);
			setAttributeIfNonEmpty(AttributeConstants.STARTING, starting);
		}
		else {
			setAttribute(AttributeConstants.STARTING, null);
		}

	}

	public synchronized void setStopping(boolean stopping) {
		if (stopping) {
			setAttribute(AttributeConstants.STARTING, null);
			setAttributeIfNonEmpty(AttributeConstants.STOPPING, stopping);
		}
		else {
			setAttribute(AttributeConstants.STOPPING, null);
		}
	}

	public void setStarted(boolean started) {
		setAttributeIfNonEmpty(StatusConstants.STARTED, started);
	}

	public void setActive(boolean active) {
		setAttributeIfNonEmpty(StatusConstants.ACTIVE, active);
	}

	public void setConnected(boolean connected) {
		setAttributeIfNonEmpty(StatusConstants.CONNECTED, connected);
	}

	public void setStatusAggregate(boolean doAggregate) {
		setAttributeIfNonEmpty(MetaConstants.STATUS_AGGREGATE, doAggregate);
	}

	public synchronized void setTimestamp(Date timeStamp) {
		setAttributeIfNonEmpty(AttributeConstants.TIMESTAMP, timeStamp);
	}

	/**
	 * If the sub child component (cid) can be found in this component status,
	 * the algorithm will stop here and won't go any further level search.
	 */
	 public synchronized void setConnectedOfChild(String cid, boolean connected) {
		 debug.finest( "setConnectedOfChild starting ... (cid): " + cid);
		 // Only direct children are searched, and the cid is matched case-insensitively.
		 ComponentStatus comp = getComponent(cid);
		 if (null != comp)
		 {
			 debug.finest( "comp is not null" );
		     comp.setConnected(connected);
		     addOrUpdateComponent(comp);
		 }
		 debug.finest( "setConnectedOfChild finished ");
	 }

	 public synchronized void setTimestampOfChild(String cid, Date timeStamp) {
		 ComponentStatus comp = getComponent(cid);
		 if (null != comp)
		 {
		     comp.setTimestamp(timeStamp);
		     addOrUpdateComponent(comp);
		 }
	 }

	 // COMPONENTS

	 public synchronized void addOrUpdateComponent(ComponentStatus component) {
		 debug.finest( "addOrUpdateComponent starting ... ");
		 // The parent is set before the lookup, so it is set even when the call only replaces an
		 // existing entry.
		 component.setParent(this);
		 if (components == null) {
			components = new ArrayList<ComponentStatus>();
			components.add(component);
			return;
		 }
		 else {
			for (int i = 0; i < components.size(); i++) {
				ComponentStatus existingComp = components.get(i);
				// Matching uses exact equals, so the incoming cid must not be null. The same
				// object found again stays in place and keeps its parent link.
				if (component.getCid().equals(existingComp.getCid())) {
					// MATCH FOUND, REPLACE
					if (existingComp != component) {
						existingComp.setParent(null);
					}
					components.set(i, component);
					return;
				}
			}
			// NO MATCH, ADD NEW
			components.add(component);
		 }
		 // Only the append path reaches this line. The other paths return earlier.
		 debug.finest( "addOrUpdateComponent finished ... ");
	 }

	 public synchronized void removeComponent(String cid, boolean onlyOneLevelChild) {
		 if (components != null) {
			for (int i = 0; i < components.size(); i++) {
				ComponentStatus componentStatus = components.get(i);
				if (componentStatus.getCid().equals(cid)) {
					componentStatus.setParent(null);
					components.remove(i);
				}
			}

		// With onlyOneLevelChild false, the same cid is also removed from every descendant. Each
		// child is handled under its own lock while this one is still held.
		if (! onlyOneLevelChild) {
			for (ComponentStatus component : components) {
				removeComponent(component, cid);
			}
		}
		}
	}

	private void removeComponent(ComponentStatus parent, String cid) {
		parent.removeComponent(cid, false);
	}

	 // EXPOSED ATTRIBUTE ACCESSORS

	public synchronized Object getAttribute(String key) {
		// Mirrors setAttribute: "cid" is read from the field, not from the map.
		if (key.equals("cid")) {
			return getCid();
		}
		if (attributes == null) {
			return null;
		}
		return attributes.get(key);
	}

	public synchronized Map<String, Object> getAttributes() {
		// Returns the live map rather than a copy, so later changes show through to the caller.
		return attributes==null?EMPTY_ATTRIBUTES:attributes;
	}

	private static boolean isEmpty(Object value) {
		if (value == null) {
			return true;
		}
		if (value instanceof String) {
			return ((String) value).length() == 0;
		}

		return false;
	}

	public synchronized void mergeAttributes(List<String> attributeNames, List<String> attributeValues) {
		// The two lists are paired by index and must be the same size. Empty values leave the
		// existing entry untouched.
		if (attributeNames.size() != attributeValues.size()) {
			throw new IllegalArgumentException("attributeNames has size "+attributeNames.size()+" != values size "+attributeValues.size());
		}
		final int n = attributeNames.size();
		for (int i=0; i<n; i++) {
			setAttributeIfNonEmpty(attributeNames.get(i),attributeValues.get(i));
		}
	}

	public synchronized void mergeAttributes(Map<String, Object> merge) {
		// A null map is a no-op. Only non-empty values overwrite existing entries.
		if (merge != null) {
			Set<Map.Entry<String, Object>> keyValuePairs = merge.entrySet();
		    Iterator<Map.Entry<String, Object>> keyValuePairs1 = keyValuePairs.iterator();
		    for (int i = 0; i < merge.size(); i++)
		    {
		        Map.Entry<String, Object> entry = keyValuePairs1.next();
		        String key = entry.getKey();
		        Object value = entry.getValue();
		        setAttributeIfNonEmpty(key,value);
		    }

		}
	}

	public synchronized void setAttributes(Map<String, Object> attributes) {
		// Copies the given map; null drops all attributes.
		this.attributes = attributes==null?null:new LinkedHashMap<String,Object>(attributes);
	}

	public synchronized int getComponentsCount() {
		return components==null?0:components.size();
	}

	public synchronized List<ComponentStatus> getComponents() {
		return components==null?EMPTY_COMPONENTS:components;
	}

	public synchronized void setComponents(List<ComponentStatus> components) {
		// Stores the given list itself and does not set the children's parent links.
		this.components = components;
	}

	public synchronized ComponentStatus getComponent(String cid) {
		ComponentStatus found = null;
		if (components!=null) {
			for (ComponentStatus component : components) {
				// The first case-insensitive match among direct children wins. Returns null when
				// nothing matches.
				if (component.getCid().equalsIgnoreCase(cid)) {
					found = component;
					break;
				}
			}
		}
		return found;
	}

	// if a component contains sub components, visit each and remove the status attribute
	// status is the attribute most likely affected by aggregation
	// if this component is disabled... then it is really disabled, ignore sub component states
	// this is not the same as root failure needing to be removed, it has more to do with state than presentation
	// enabled - if we get here, we are enabled
	// state - lesser of self/children

	public void resolveStatus(boolean removeIndividualStatus) {
		debug.finest("resolveStatus: starting ");
		// Not synchronized: locking is left to the visitor and to the methods it calls.
		visit(new ComponentStatusAggregationVisitor(removeIndividualStatus));
		debug.finest("resolveStatus: finished ");
	}

	// convenience method

	public ComponentStatus findComponentByName(String name) {
		// Stops at the first hit and returns null when nothing matches.
		FilterVisitor visitor = new FilterVisitor(new ComponentStatusByName(name), false);
		visit(visitor);
		return visitor.getFirstResult();
	}


	// VISITATION

	public interface ComponentStatusVisitation {
		void visitComponent(ComponentStatus component, Visitor visitor);
		Visitor.Recurse visitComponent(ComponentStatus component, Visitor visitor, int level);
	}

	public void visit(Visitor visitor) {
		DefaultComponentStatusVisitation visitation = new DefaultComponentStatusVisitation();
		visitation.visitComponent(this, visitor);
	}

	public void visit(ComponentStatusVisitation visitation, Visitor visitor) {
		visitation.visitComponent(this,visitor);
	}

	public interface Visitor {
		public enum Recurse {
			none,
			attributesOnly,
			componentsOnly,
			componentsThenAttributes,
			attributesThenComponents
		}
		Recurse visitComponent(ComponentStatus component, int level, boolean go);
		void visitComponents(ComponentStatus component, int level, boolean go);
		void visitAttributes(ComponentStatus component, boolean go);
		void visitRegularAttribute(String attributeName, Object value);
		void visitStatusAttribute(String attributeName, Object value);
	}

	public interface Filter {
		boolean accept(ComponentStatus component);
	}

	public static class FilterVisitor implements ComponentStatus.Visitor {
		private Filter filter;
		private List<ComponentStatus> results = new ArrayList<ComponentStatus>();
		private boolean multiple;
		public FilterVisitor(Filter filter, boolean multiple) {
			this.filter = filter;
			this.multiple = multiple;
		}
		public Filter getFilter() {
			return filter;
		}
		public ComponentStatus getFirstResult() {
			return (results.size() > 0)?results.get(0):null;
		}
		public List<ComponentStatus> getResults() {
			return results;
		}
		/**
		 * go false means the component is not tested. After the first hit with multiple false,
		 * this returns Recurse.none; otherwise it returns null.
		 */
		public Recurse visitComponent(ComponentStatus component, int level, boolean go) {
			if (go) {
				if (filter.accept(component)) {
					results.add(component);
					if (!multiple) {
						return Recurse.none;	// found one... we are done
					}
				}
			}
			return null;
		}
		public void visitComponents(ComponentStatus component, int level, boolean go) {}
		public void visitAttributes(ComponentStatus componentStatus, boolean go) {}
		public void visitRegularAttribute(String attributeName, Object value) {}
		public void visitStatusAttribute(String attributeName, Object value) {}
	}

	public static class ComponentStatusByName implements Filter {
		private String searchName;
		public ComponentStatusByName(String searchName) {
			// The search name is trimmed but the cid is not, and a null name throws here.
			this.searchName = searchName.trim();
		}

		public boolean accept(ComponentStatus component) {
			return searchName.equals(component.getCid());
		}
	}

	// ATTRIBUTE CONSTANTS

	public interface StatusConstants {
		String ENABLED = "enabled";
		String LICENSED = "licensed";
		String LICENSE_DETAIL = "license-detail";
		String CONFIGURED = "configured";
		String ACTIVE = "active";
		String CONNECTED = "connected";
		String STARTED = "started";
	}

	/**
	 * metaConstants are used to provide operation hints while traversing and aggregating attributes
	 */
	public interface MetaConstants {
		public String STATUS_AGGREGATE = "status_aggregate";
	}


	public interface AttributeConstants {
		String TIMESTAMP = "timestamp";
		String STATUS = "status";
		String STATUS_SUMMARY = "summary";
		String STATUS_DESCRIPTION = "description";

		String NAME = "name";
		String VERSION = "version";
		String HOSTNAME = "hostname";
		String PORT = "port";
		String USERS = "users";
		String HANDLES = "handles";
		String REGIONS = "regions";

		String REASON = "reason";

		String STARTING = "starting";	// is in the process of being started
		String STOPPING = "stopping";	// is in the process of being stopped

		String LASTACTIVITY = "lastactivity";	// last message processed, or last region load
	}

	/**
	 * Deep-copies the tree of nodes, but attribute values are shared references, such as the same
	 * Date object. The copy has no parent.
	 */
	public synchronized ComponentStatus copyOf() {
		ComponentStatus copy = new ComponentStatus(getCid());
		for (final String attributeName : getAttributes().keySet()) {
			copy.setAttribute(attributeName, getAttribute(attributeName));
		}
		if (getComponentsCount() > 0) {
			for (ComponentStatus child : getComponents()) {
				copy.addOrUpdateComponent(child.copyOf());
			}
		}
		return copy;
	}

	/**
	 * Fills in only attributes this one lacks and never overwrites. A null secondary is ignored.
	 */
	public void mergeAttributes(ComponentStatus secondary)
	{
		if (secondary == null) return;
		for (final String attributeName : secondary.getAttributes().keySet())
    	{
    		if (getAttribute(attributeName) == null)
    		{
    			setAttribute(attributeName, secondary.getAttribute(attributeName));
    		}
    	}

	}

	public void mergeComponentStatus(ComponentStatusXML partialStatusXML, boolean ignoreRoot)
	{
		debug.finest( "mergeComponentStatus(ComponentStatus rootComponent, ComponentStatusXML partialStatusXML, boolean ignoreRoot) starting ... ");
		if (partialStatusXML.getRootComponent() != null)
		{
		    // ignoreRoot only chooses where the attributes come from. The children below are
		    // always taken from the partial root.
		    ComponentStatus partialRoot = (!ignoreRoot)?partialStatusXML.getRootComponent():partialStatusXML.getSubRootComponent();
		        mergeAttributes(partialRoot);
		    	if (partialStatusXML.getRootComponent().getComponentsCount() >0)
		    	{
		    	    for (ComponentStatus child : partialStatusXML.getRootComponent().getComponents())
		    	    {
		                boolean addComponent = true;
		    	    	// Children with a null cid, or whose cid already exists here
		    	    	// (case-insensitively), are skipped. Added children are deep copies, so
		    	    	// the partial tree is never attached.
		    	    	if (child.getCid() != null)
		    	    	{
		    	    		if (this.getComponent(child.getCid()) != null)
		    	    		{
		    	    			addComponent = false;
		    	    		}
		    	    		if (addComponent)
		    	    		{
		    	    	        this.addOrUpdateComponent(child.copyOf());
		    	    		}
		    	    	}
		    	    }
		    	}

		}
		debug.finest( "mergeComponentStatus(ComponentStatus rootComponent, ComponentStatusXML partialStatusXML, boolean ignoreRoot) finished ... ");
	}
	/**
	 * Logs this component and its children, indenting each level further.
	 */
    public synchronized void displayMe(String indent)
	{
		// Two more spaces per level. The cid is logged at finer level and the attributes at
		// finest.
		indent += "  ";
		debug.finer(indent +"cid: " + cid);
		displayAttributes(indent);
		if (getComponentsCount() >0)
        {
            for (ComponentStatus child : components)
            {
                child.displayMe(indent);
            }
        }
	}

	private synchronized void displayAttributes(String indent)
	{
		Set<Map.Entry<String, Object>> keyValuePairs = getAttributes().entrySet();
	    Iterator<Map.Entry<String, Object>> keyValuePairs1 = keyValuePairs.iterator();
	    for (int i = 0; i < getAttributes().size(); i++)
	    {
	        Map.Entry<String, Object> entry = keyValuePairs1.next();
	        String key = entry.getKey();
	        Object value = entry.getValue();
	        debug.finest(indent +"Key : " + key);

	        if(value instanceof String) {
	        	debug.finest(indent + "Value (String) : " + value);
	        }
	        else if(value instanceof Boolean) {
	        	debug.finest(indent + "Value (Boolean): " + (Boolean)value);
	        }
	        else if(value instanceof Date) {
	        	debug.finest(indent + "Value (Date): " + (Date)value);
	        }
	        else {
	        	debug.finest(indent + "Value (SomeOtherType): " + value);
	        }
	    }
	}
	public static String readFileToString(File file,String eol)  throws IOException {
		return  TypeConversionUtility.readStreamToString(new FileInputStream(file), eol);

	}

}
