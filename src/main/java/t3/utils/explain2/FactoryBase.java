package t3.utils.explain2;

import org.eclipse.swt.widgets.Composite;

import t3.utils.ascii.RendererFactory;
import t3.utils.explain.view.ElementFactory;
import t3.utils.explain.plan.elements.BaseArrow;
import t3.utils.explain.plan.elements.BaseCountLabel;
import t3.utils.explain.plan.elements.BaseListenerNode;
import t3.utils.explain.plan.elements.BaseLongLabel;
import t3.utils.explain.plan.elements.BasePipeline;
import t3.utils.explain.plan.elements.BaseStorage;
import t3.utils.explain.plan.elements.BaseTextBox;

/**
 * A base class for plan element factory - a factory that creates views for the plan elements
 */
public abstract class FactoryBase extends PlanComponent
{
	/**
	 * The host is set before any attach, so every attached component shares it.
	 */
	public FactoryBase (FactoryHost host)
	{
		this.setFactoryHost(host);
	}

	/**
	 * Attach the component to the element factory - copy the reference to the factory host automatically
	 * @param component the component to attach
	 * @return the attached element
	 */
	protected PlanComponent attach(PlanComponent component)
	{
		component.setFactoryHost(this.getFactoryHost());
		return component;
	}

	/**
	 * A subclass supplies the whole set: the view, layouter, visitor and group, plus one node
	 * creator per element kind.
	 */
	public abstract TextViewBase createView (Composite parent);
	public abstract AbstractRenderer createLayouter ();
	public abstract RendererBase createVisitor ();
	public abstract ElementSink createGroup ();

	public abstract BaseArrow createAnnotationNode (Area element);
	public abstract BaseCountLabel createElementNode (Area element);
	public abstract BaseLongLabel createSelectorNode (Area element);
	public abstract BaseTextBox createRowNode (Area element);
	public abstract BaseStorage createExplainPanelNode (Area element);
	public abstract BaseListenerNode createListenerNode (Area element);
	public abstract BasePipeline createPlanItemNode (Area element);
	public abstract t3.utils.explain.plan.elements.HeaderView createTabTypeNode(Area element);
	public abstract t3.utils.explain.plan.elements.NoteView createMessageNode(Area element);

	// region Factory methods

	public static RendererFactory createBasicFactory (FactoryHost host)
	{
		return new RendererFactory(host);
	}

	public static ElementFactory createCompactFactory (FactoryHost host)
	{
		return new ElementFactory(host);
	}

	/**
	 * Changing this changes the factory used by every caller of createDefaultFactory; it is
	 * currently the compact factory.
	 */
	public static FactoryBase createDefaultFactory (FactoryHost host)
	{
		return createCompactFactory(host);
	}

	// endregion
}
