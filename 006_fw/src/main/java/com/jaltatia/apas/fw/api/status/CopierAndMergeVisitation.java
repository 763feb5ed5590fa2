package com.jaltatia.apas.fw.api.status;

import com.jaltatia.apas.fw.impl.status.DefaultComponentStatusVisitation;

/**
 * A visitation for ComponentStatus 'non-destructive merge': the attributes of a
 * component are not visited one by one, the visitor only receives the calls to
 * {@link ComponentStatus.Visitor#visitAttributes(ComponentStatus, boolean)} with
 * the component itself.
 *
 */
public class CopierAndMergeVisitation extends DefaultComponentStatusVisitation {


    /**
     * Only the entry call carrying the whole component is made: no per-attribute calls and no
     * closing call with false.
     */
    @Override
    protected void visitAttributes(ComponentStatus parent, ComponentStatus.Visitor visitor) {
        if (parent.getAttributes() != null) {
            visitor.visitAttributes(parent, true);
        }
    }
}
