package com.jaltatia.apas.fw.api.status;

import java.util.List;

/**
 * Call this to merge one ComponentStatus into another.
 * The basic algorithm is to iterate over the 'source' ComponentStatus and add fields to
 * the corresponding parts in 'this'.  Any components to be added into 'this'
 * are moved into 'this' rather than copied, so changes to
 * 'this' will change source.  'this' _must_ be updateable.
 * 
 */
public class ComponentStatusMerger implements ComponentStatus.Visitor
{

	/**
	 * The source cursor moves through the source tree in step with the target, matched by cid.
	 */
	private ComponentStatus currentTarget;
	private ComponentStatus currentSource;

	public static void merge(ComponentStatus target, ComponentStatus source)
	{
		ComponentStatusMerger merger = new ComponentStatusMerger(source);
		ComponentStatus.ComponentStatusVisitation visitation = new CopierAndMergeVisitation();
		target.visit(visitation, merger);
	}

	public ComponentStatusMerger(ComponentStatus source)
	{
		currentSource = source;
	}

	public void visitAttributes(ComponentStatus component, boolean entry)
	{
		if (entry)
		{
			// The target's attributes are replaced by those of the matching source node, not
			// unioned with them.
			component.clearAttributes();
			component.mergeAttributes(currentSource.getAttributes());
		}
	}

	public Recurse visitComponent(ComponentStatus component, int depth, boolean entry)
	{
		if (entry)
		{
			// A component with no cid keeps the current source node as its counterpart.
			if (component.getCid() != null)
			{
				ComponentStatus tmpSource = currentSource.getComponent(component
						.getCid());
				if (tmpSource == null)
				{
					// A target child with no source counterpart is not visited further.
					return Recurse.none;
				}
				currentSource = tmpSource;
			}
			currentTarget = component;
		}
		else
		{
			if (currentSource != null)
			{
				// Move everything in the source left over into the
				// target
				List<ComponentStatus> sourceChildren = currentSource.getComponents();
				for (int i = 0; i < sourceChildren.size(); i++)
				{
					ComponentStatus sourceChild = sourceChildren.get(i);
					if (component.getComponent(sourceChild.getCid()) == null)
					{
						// Source children that are missing from the target are moved over, not
						// copied, and so leave the source. Decrementing i keeps the loop on the
						// child that shifts into this slot after the removal.
						currentSource.removeComponent(sourceChild.getCid(), false);
						currentTarget.addOrUpdateComponent(sourceChild);
						i--;
					}
				}
				currentSource = currentSource.getParent();
			}
			currentTarget = currentTarget.getParent();
		}
		return null;
	}

	public void visitRegularAttribute(String attributeName, Object value)
	{
	}

	public void visitStatusAttribute(String attributeName, Object attributeStatus)
	{
	}

	public void visitComponents(ComponentStatus component, int depth, boolean entry)
	{
	}
}
