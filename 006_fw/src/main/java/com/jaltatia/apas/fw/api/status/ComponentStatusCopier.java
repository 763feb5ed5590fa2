package com.jaltatia.apas.fw.api.status;

/**
 * This can be used to copy an existing ComponentStatus.
 * It will keep the components and attributes only. Attributes with states are not
 * copied. Formatting and comments will also be lost.
 */

public class ComponentStatusCopier implements ComponentStatus.Visitor
{
	
	private ComponentStatus copy;
	private ComponentStatus current;

	private ComponentStatus getCopy()
	{
		return copy;
	}

	/**
	 * The first component visited becomes the root of the copy. Every later one is added under the
	 * current node.
	 */
	public static ComponentStatus copy(ComponentStatus template)
	{
		ComponentStatusCopier copier = new ComponentStatusCopier();
		ComponentStatus.ComponentStatusVisitation visitation = new CopierAndMergeVisitation();
		template.visit(visitation, copier);
		return copier.getCopy();
	}

	public void visitAttributes(ComponentStatus component, boolean entry)
	{
		if (entry)
		{
			// Replaces the attributes rather than adding to them, so the copy keeps only the
			// template's values.
			current.clearAttributes();
			current.mergeAttributes(component.getAttributes());
		}
	}

	public void visitComponents(ComponentStatus component, int depth, boolean entry)
	{
	}
	
	public Recurse visitComponent(ComponentStatus component, int depth, boolean entry)
	{
		if (entry)
		{
			ComponentStatus newComponent = new ComponentStatus(component.getCid());
			if (copy == null)
			{
				copy = newComponent;
			}
			else
			{
				current.addOrUpdateComponent(newComponent);
			}
			current = newComponent;
		}
		else
		{
			// On exit it steps back to the parent, so each entry must be matched by exactly one
			// exit.
			current = current.getParent();
		}
		return Recurse.componentsThenAttributes;
	}

	public void visitRegularAttribute(String attributeName, Object value)
	{
	}

	public void visitStatusAttribute(String attributeName, Object attributeStatus)
	{
	}
}
