package com.jaltatia.apas.fw.impl.status;

import com.jaltatia.apas.fw.api.status.ComponentStatus;
import com.jaltatia.apas.fw.util.TypeConversionUtility;
import com.jaltatia.apas.logging.log.Log;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * A visitor that augments (or changes) the component status of a component tree, so its status disposition is 
 * based on that of its children. In particular, this visitor takes the
 * value of the status attribute - the status value - of the component into account, and sets it of the
 * parent to be that of the lowest (numerically registered) value. Additionally, if this is interested in removing
 * any child status nodes.
 *
 */
public class ComponentStatusAggregationVisitor implements ComponentStatus.Visitor {
	/**
	 * A simple utility class that models an the aggregatable attribute, in particular
	 * that represents its name, and of the type is represents, e.g. <code>Boolean</code>,
	 * {@link FuzzyBoolean} or <code>Date</code>.
	 */
    public static class AggregatableAttribute {
        /**
         * The attribute name.
         */
        private String name;

        /**
         * The type held by the attribute, used to choose how the child values are aggregated.
         */
        private Class<?> type;

        /**
         * Constructs. No checking for valid parameters is supplied - this is left to the caller.
         * @param attributeName the attribute name
         * @param type the type held by the attribute
         */
        public AggregatableAttribute(String attributeName, Class<?> type) {
            this.name = attributeName;
            this.type = type;
        }

    }

    /**
     * The definitive set of aggregatable attributes.
     * These are stored in their own class, but are are not intended to be restricted to FuzzyBooleans.
     */
    public static final List<AggregatableAttribute> AGGREGATABLE_ATTRIBUTES =
            Arrays.asList(new AggregatableAttribute("enabled", FuzzyBoolean.class),
                          new AggregatableAttribute("configured", FuzzyBoolean.class),
                          new AggregatableAttribute("licensed", FuzzyBoolean.class),
                          new AggregatableAttribute("connected", FuzzyBoolean.class),
                          new AggregatableAttribute("active", FuzzyBoolean.class),
                          new AggregatableAttribute("timestamp", Date.class)
                          );


    
    /* debug logging */
    private static Log debug = Log.getDebugLogger("com.jaltatia.presence.server", "FW", ComponentStatusAggregationVisitor.class);
    
    
	/**
	 * Flag to say whether the status nodes should be removed when resolved.
	 */
    private boolean removeResolvedStatus;
	
    /**
     * The status attributes for processing. The order of this list is used to determine precedence.
     */
    private Map<String, Object> statusAttributes = new LinkedHashMap<String, Object>();
    
    /**
     * The component last visited.
     */
    private ComponentStatus component;

    
    /**
     * Constructs. Each time this constructor is used, a new visitor must be
     * created.
     * @param removeSubStatus specifies whether the status sub nodes should be removed.
     */
    public ComponentStatusAggregationVisitor(boolean removeSubStatus) {
    	// The instance keeps per-walk state in statusAttributes and component, so each traversal
    	// needs a new one.
    	debug.finest("ComponentStatusAggregationVisitor: starting ...  ");
    	
    	this.removeResolvedStatus = removeSubStatus;
    	
    	debug.finest("ComponentStatusAggregationVisitor: finished ");
    }

    
        
    /**
     * Updates a status node that summarises the overall state of the status document.
     */
    public ComponentStatus.Visitor.Recurse visitComponent(ComponentStatus component, int depth, boolean entry) {
    	debug.finest("visitComponent(ComponentStatus component, int depth, boolean entry): starting ...  ");
    	
    	if (entry) {
    		// Entry only records the component; the summary is made on exit, after its children
    		// and attributes have been visited.
    		this.component = component;
    	}
    	else {
    		// By now statusAttributes holds the values set by aggregation in visitComponents plus
    		// this component's own status attributes.
    		updateStatusAttribute(entry);
    		this.component = null;
    	}
    	
    	debug.finest("visitComponent(ComponentStatus component, int depth, boolean entry): finishing while returning null ... ");
    	
    	// Children first, so aggregated values are already on the parent when its attributes are
    	// visited and summarised.
    	return Recurse.componentsThenAttributes;
    }

    public void visitComponents(ComponentStatus component, int depth, boolean entry) {
    	debug.finest("visitComponents(ComponentStatus component, int depth, boolean entry) : starting ...  ");
    	
    	// Child visits overwrite this.component, so it is set again here for the parent.
    	this.component = component;
    	if (!entry) {
            // A component whose status_aggregate is off gets nothing aggregated into it.
            if (!isAggregating(component)) return;
            // Null means every aggregatable attribute. Otherwise only the comma-separated names
            // count, for example "enabled,active"; spaces are not trimmed, so " active" would not
            // match.
            List<String> aggregatedAttributes = getAggregatedAttributes(component);
    		if (component.getComponentsCount() != 0) {
    			for (AggregatableAttribute attribute : AGGREGATABLE_ATTRIBUTES) {
                    // A value the parent already has is kept; aggregation only fills gaps and
                    // never overwrites.
                    if (component.getAttribute(attribute.name) != null ||
                        (aggregatedAttributes != null && !aggregatedAttributes.contains(attribute.name))) continue;
                    List attributes = new ArrayList();
                    for (ComponentStatus child: component.getComponents()) {
                        // Children that opt out of aggregation are skipped, and so are children
                        // that lack the attribute.
                        if (isAggregating(child)) {
                            Object attributeValue = child.getAttribute(attribute.name);
                            if (attributeValue != null) attributes.add(attributeValue);
                        }
                    }
                    // With no child values, the parent gets no value for this attribute.
                    if (attributes.size() == 0) continue;
                    aggregateAttributeByType(component, attribute, attributes);
                }
    		}
    	}
    	
    	debug.finest("visitComponents(ComponentStatus component, int depth, boolean entry) : finishing while returning null ...  ");
    }

    private void aggregateAttributeByType(ComponentStatus component, AggregatableAttribute attribute, List attributes) {
        if (attribute.type.equals(Boolean.class)) {
            boolean foundValue = true;

            for (Object value : attributes) {
                // The result is true unless some child converts to false; values that do not
                // convert are ignored. Example: [true, false] gives false.
                Boolean bValue = (Boolean) TypeConversionUtility.getObjectValueFromObject(value, Boolean.class);
                if (bValue != null && bValue.booleanValue() == false) {
                    foundValue = false;
                    break;
                }
            }
            setComponentAttribute(component, attribute.name, Boolean.valueOf(foundValue));
        } else if (attribute.type.equals(FuzzyBoolean.class)) {
            // The first known value sets the result. A partial child, or on and off mixed, gives
            // PARTIAL. Examples: [unknown, on, on] gives on, [on, off] gives partial, and all
            // unknown gives unknown.
            FuzzyBoolean foundValue = null;

            for (Object value : attributes) {
                FuzzyBoolean bValue = (FuzzyBoolean) TypeConversionUtility.getObjectValueFromObject(value, FuzzyBoolean.class);
                if (bValue.equals(FuzzyBoolean.PARTIAL)) {
                    foundValue = bValue;
                    break;
                } else if (foundValue == null || foundValue.equals(FuzzyBoolean.UNKNOWN)) {
                    foundValue = bValue;
                } else if (bValue.isBoolean() && !foundValue.equals(bValue)) {
                    foundValue = FuzzyBoolean.PARTIAL;
                    break;
                }
            }

            setComponentAttribute(component, attribute.name, foundValue);
        } else if (attribute.type.equals(Date.class)) {
        	// The latest date wins. Values that do not convert are skipped, and if none converts
        	// the parent stays unset.
        	Date targetDate = null;

            for (Object value : attributes) {
                Date foundDate = (Date) TypeConversionUtility.getObjectValueFromObject(value, Date.class);
                if (foundDate != null) {
                    if (targetDate == null) {
                        targetDate = foundDate;
                    } else if (targetDate.before(foundDate)) {
                        targetDate = foundDate;
                    }
                }
            }
            if (targetDate != null) setComponentAttribute(component, attribute.name, targetDate);
        } else if (attribute.type.equals(String.class) && attribute.name.equals("status")) {
            // Keeps the lesser of all child status strings, as StatusValue.lesserOf decides.
            ComponentStatus.StatusValue targetStatus = null;

            for (Object value : attributes) {
                String foundStatus = TypeConversionUtility.getTextFromObjectValue(value);
                if (foundStatus != null) {
                    if (targetStatus == null) {
                        targetStatus = new ComponentStatus.StatusValue(foundStatus);
                    } else {
                        targetStatus = ComponentStatus.StatusValue.lesserOf(targetStatus, new ComponentStatus.StatusValue(foundStatus));
                    }
                }
            }
            if (targetStatus != null) setComponentAttribute(component, attribute.name, targetStatus.toString());
        }
    }

    private void setComponentAttribute(ComponentStatus component, String attributeName, Object value) {
        // The value is recorded for the exit summary whether or not setAttributeIfNonEmpty stored
        // it.
        component.setAttributeIfNonEmpty(attributeName, value);
        visitStatusAttribute(attributeName, value);
    }

    public void visitAttributes(ComponentStatus componentStatus, boolean entry) {
    	debug.finest("visitAttributes: starting and finishing while returning null ... ");
    }

    private static boolean isAggregating(ComponentStatus component) {
        // Aggregation is off only for Boolean false or the strings "0" and "false". Absent values,
        // other types and other strings, such as a name list, leave it on.
        Object value = component.getAttribute("status_aggregate");
        if (value == null) {
            return true;
        } else if (value instanceof String) {
            return !"0".equals(value) && !"false".equals(value);
        } else if (value instanceof Boolean) {
            return ((Boolean) value).booleanValue();
        } else {
            return true;
        }
    }

    private static List<String> getAggregatedAttributes(ComponentStatus component) {
        Object value = component.getAttribute("status_aggregate");
        if (value == null) {
            return null;
        } else if (TypeConversionUtility.isBooleanValue(value, true)) {
            return null;
        } else if (value instanceof String) {
            return Arrays.asList(((String)value).split(","));
        } else {
            return null;
        }
    }

    /**
     * Updates the status attribute of the current component.
     * This looks at all the statusi collected, and sets a summary of them
     * as the status of the component, as an attribute.
     */
	private void updateStatusAttribute(boolean entry) {
    	debug.finest("updateStatusAttribute: starting ...  ");
    	
		if (!entry) {
    		// exit the component, delete the status attributes on the way out, and merge them into the status attribute.
    		if (!isAggregating(this.component)) {
    			debug.finest(this.component.getCid() + " aggregation is false, hence not looking for it's children ");
    			// i.e. stop ...
    			statusAttributes.clear();
    			return;
    		}
    		
    		if (removeResolvedStatus) {
	            // Every recorded name is removed, including names added by aggregation. The
	            // summary below reads statusAttributes, not the component, so removing first loses
	            // nothing.
	            for (String attributeName : statusAttributes.keySet()) {
	            	debug.finest("updateStatusAttribute - attributeName: " + attributeName);
	            	
	            	this.component.getAttributes().remove(attributeName);
	            }
    		}
            
            // For all the fuzzy booleans we encountered, we set a summary status
            if (!statusAttributes.isEmpty()) {
            	debug.finest("updateStatusAttribute - statusAttributes is not empty");
            	boolean active = false;
            	boolean partial = false;

                // walk STATUS_CONSTANTS in order: each 'on' setting moves maxFound on and the walk
                //   continues; the first 'off' or 'partial' setting stops it with active=false
                String maxFound = ComponentStatus.STATUS_CONSTANTS.get(0);
		        for (String attributeName: ComponentStatus.STATUS_CONSTANTS) {
                    FuzzyBooleanValue setting = getSetting(attributeName);
                    debug.finest("updateStatusAttribute - got setting: " + setting);                
                    if (setting != FuzzyBooleanValue.unknown) {
                    	debug.finest("updateStatusAttribute - setting is not unknown ");
                    	maxFound = attributeName;
                    	if (setting == FuzzyBooleanValue.on) {
			                active = true;
                        } else if (setting == FuzzyBooleanValue.partial) {
		                    active = false;
                            partial = true;
                            break;
                        } else {
		                    active = false;
                            break;
                        }
                    } else {
                    	debug.finest("updateStatusAttribute - setting is unknown ");
                    }
                }
                
                // Example with constants A, B, C: A=on and B=partial give "~B"; A=on, B=unknown
                // and C=off give "!C"; all on gives "C". If every setting is unknown the result is
                // "!" plus the first constant. This overwrites any existing status.
                this.component.getAttributes().put("status", (active?"":partial?"~":"!") + maxFound);
            }
            
            debug.finest("updateStatusAttribute - clearing the attributes");
            // Cleared on every exit so values never carry into another component's summary. A
            // parent sees its children only through aggregation.
            statusAttributes.clear();
    	}
    	
    	debug.finest("updateStatusAttribute: finishing ...  ");
    }

    /**
     * Does nothing. 
     */
    public void visitRegularAttribute(String attributeName, Object value) {
    	debug.finest("visitRegularAttribute: starting and finishing without doing anything ...  ");
    	
    }

    /**
     * Registers the name and the value of the status attribute that's visited, so it can be
     * taken into the summary status when the component is left.
     */
    public void visitStatusAttribute(String attributeName, Object value) {
    	debug.finest("visitStatusAttribute: starting ... ");
    	debug.finest("visitStatusAttribute: attributeName : " + attributeName);
    	debug.finest("visitStatusAttribute: value : " + value);

		// For a repeated name the last value wins. The summary order comes from STATUS_CONSTANTS,
		// not from insertion order.
		statusAttributes.put(attributeName, value);

        debug.finest("visitStatusAttribute: finished ... ");
    }

    public static final class FuzzyBoolean {

        /** Belongs in a utility class. */
        public static final int PRIME = 31;

        /**
         * The private constructor means getFuzzyBoolean and parseFuzzyBoolean return only these
         * four instances. equals still compares by value.
         */
        public static final FuzzyBoolean UNKNOWN = new FuzzyBoolean(FuzzyBooleanValue.unknown);
        public static final FuzzyBoolean OFF = new FuzzyBoolean(FuzzyBooleanValue.off);
        public static final FuzzyBoolean PARTIAL = new FuzzyBoolean(FuzzyBooleanValue.partial);
        public static final FuzzyBoolean ON = new FuzzyBoolean(FuzzyBooleanValue.on);

        /**
         * The value of this instance. Terminal util classes are used - these
         * cannot be overwritten, so it is certain that if they are accessed,
         * they are correct.
         */
        private FuzzyBooleanValue value;

        private FuzzyBoolean(FuzzyBooleanValue value) {
            this.value = value;
        }
        public static FuzzyBoolean getFuzzyBoolean(FuzzyBooleanValue value) {
            FuzzyBoolean ret;

            switch (value) {
                case off: ret = OFF; break;
                case partial: ret = PARTIAL; break;
                case on: ret = ON; break;
                default: ret = UNKNOWN; break;
            }

            return ret;
        }

        public static FuzzyBoolean parseFuzzyBoolean(String value) {
        	FuzzyBoolean ret;

        	// The match is exact and case-sensitive; "True", null and anything else give UNKNOWN.
        	if ("false".equals(value) || "off".equals(value)) {
                ret = OFF;
        	} else if ("true".equals(value) || "on".equals(value)) {
                ret = ON;
        	} else if ("partial".equals(value)) {
                ret = PARTIAL;
        	} else {
                ret = UNKNOWN;
        	}

            return ret;
        }

        public boolean isBoolean(){
        	return value==FuzzyBooleanValue.on || value==FuzzyBooleanValue.off;
        }

        public boolean asBoolean(){
        	return value==FuzzyBooleanValue.on;
        }

        public FuzzyBooleanValue getValue(){
        	return value;
        }

        @Override
		public String toString() {
        	// on and off print as "true" and "false", and partial and unknown print their enum
        	// names. All four parse back to the same value.
        	if (isBoolean())
        		return Boolean.toString(asBoolean());
        	
        	return value.toString();
		}

        @Override
        public int hashCode() {
            // Equal values give equal hashes, which keeps hashCode consistent with equals.
            int result = PRIME * ((value == null) ? 1 : value.hashCode());
            return result;
        }

        @Override
        public boolean equals(Object obj) {
            boolean equal;
            
                if (this == obj) {
                    equal = true;
                } else {
                
	                if (obj == null) {
	                    equal = false;
	                } else {
	                
		                if (getClass() != obj.getClass()) {
		                    equal = false;
		                } else {
		                    FuzzyBoolean other = (FuzzyBoolean) obj;
		                    if (value == null) {
		                    	equal = other.value == null;
		                    } else {
		                        equal = value.equals(other.value);
		                    }
					    } 
	                }
                }

            return equal;
        }
    }
    
    public static enum FuzzyBooleanValue{
    	unknown, off, partial, on;
    }

    private FuzzyBooleanValue getSetting(String attributeName) {
        debug.finest("getSetting.");
    
    	Object value = this.statusAttributes.get(attributeName);
    	
    	// Strings go through parseFuzzyBoolean and Booleans map to on or off. Anything else,
    	// including a name that was never recorded, counts as unknown.
    	if (value instanceof FuzzyBoolean) {
    		return ((FuzzyBoolean)value).getValue();
    	} else if (value instanceof String) {
    		return FuzzyBoolean.parseFuzzyBoolean((String)value).getValue();
    	} else if (value instanceof Boolean) {
    		return ((Boolean)value).booleanValue() ? FuzzyBooleanValue.on : FuzzyBooleanValue.off;
    	} else {
    		return FuzzyBooleanValue.unknown;
    	}
    }
}
