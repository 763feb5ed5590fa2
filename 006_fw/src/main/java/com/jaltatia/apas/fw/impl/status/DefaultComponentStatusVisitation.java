package com.jaltatia.apas.fw.impl.status;

import com.jaltatia.apas.fw.api.status.ComponentStatus;
import com.jaltatia.apas.fw.api.status.ComponentStatus.Visitor.Recurse;

/**
 * Default implementation of component status visitation. This visits an
 * entire hierarchy using the attributes-then-sub-component technique,
 * regarding the attributes, if present, as a map of items. If a child of a
 * component is required to be visited before some or all of the parent attributes
 * are presented, an alternative is required for the {@link #visitAttributes(ComponentStatus, ComponentStatus.Visitor) visitAttributes}.
 * 
 *
 */
public class DefaultComponentStatusVisitation implements ComponentStatus.ComponentStatusVisitation {

    public void visitComponent(ComponentStatus start, ComponentStatus.Visitor visitor) {
        visitComponent(start, visitor, 0);
    }

    private static ComponentStatus.Visitor.Recurse getRecursion(ComponentStatus.Visitor.Recurse vr) {
        // A visitor that returns null gets attributes-then-components.
        return vr != null ? vr : Recurse.attributesThenComponents;
    }
    
    public ComponentStatus.Visitor.Recurse visitComponent(ComponentStatus start, ComponentStatus.Visitor visitor, int depth) {
        ComponentStatus.Visitor.Recurse recursion = getRecursion(visitor.visitComponent(start, depth, true));
        // With none there are no attribute or child visits, and no exit call either.
        if (recursion == Recurse.none)
        	return recursion;

        boolean attributesVisited = false;
        if (recursion == Recurse.attributesOnly || recursion == Recurse.attributesThenComponents) {
             visitAttributes(start, visitor);
            attributesVisited = true;
        }
        // Children are visited at depth + 1, and the visitComponents bracket is skipped when there
        // are no children.
        if (recursion != Recurse.attributesOnly && start.getComponentsCount() > 0) {
        	visitor.visitComponents(start, depth + 1, true);
            for (ComponentStatus child : start.getComponents())
        		visitComponent(child, visitor, depth + 1);
        	visitor.visitComponents(start, depth + 1, false);
        }
        // componentsThenAttributes reaches this point, so attributes are visited after the
        // children; componentsOnly skips them.
        if (!attributesVisited && recursion != Recurse.componentsOnly)
            visitAttributes(start, visitor);
        // The exit call always comes after any attribute and child visits.
        visitor.visitComponent(start, depth, false);
        
        return recursion;
    }

    /**
     * This just loops through the attributes and calls
     * {@link ComponentStatus.Visitor#visitStatusAttribute(String,Object)} for each status attribute
     * and {@link ComponentStatus.Visitor#visitRegularAttribute(String,Object)} for each other one.
     * Brackets calls to this within a call to
     * {@link ComponentStatus.Visitor#visitAttributes(ComponentStatus, boolean)}.
     * Override this to manage non-attribute-map types of attributes.
     * 
     * @param start
     *            the component to visit.
     * @param visitor
     *            the visitor to use.
     */
    protected void visitAttributes(ComponentStatus start, ComponentStatus.Visitor visitor) {
        if (start.getAttributes() != null) {
            visitor.visitAttributes(start, true);
            for (String attributeName : start.getAttributes().keySet()) {
                Object value = start.getAttributes().get(attributeName);

                // Names in STATUS_CONSTANTS go to visitStatusAttribute, and every other name goes
                // to visitRegularAttribute.
                if (ComponentStatus.STATUS_CONSTANTS.contains(attributeName))
                    visitor.visitStatusAttribute(attributeName, value);
                else
                    visitor.visitRegularAttribute(attributeName, value);
            }
            visitor.visitAttributes(start, false);
        }
    }
}
