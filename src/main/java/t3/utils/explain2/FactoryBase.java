package t3.utils.explain2;

import org.eclipse.swt.widgets.Composite;

import t3.utils.ascii.RendererFactory;
import t3.utils.explain.view.ElementFactory;
import t3.utils.explain.view.base.BaseArrow;
import t3.utils.explain.view.base.BaseCountLabel;
import t3.utils.explain.view.base.BaseStepNode;
import t3.utils.explain.view.base.BaseLongLabel;
import t3.utils.explain.view.base.BasePipeline;
import t3.utils.explain.view.base.BaseStorage;
import t3.utils.explain.view.base.BaseTextBox;
import t3.utils.explain.view.base.BaseTextLabel;
import t3.utils.explain.view.base.HeaderView;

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
	protected <T extends PlanComponent> T attach(T component)
	{
		component.setFactoryHost(this.getFactoryHost());
		return component;
	}

	/**
	 * A subclass supplies the whole set: the view, layouter, visitor and group, plus one node
	 * creator per element kind.
	 */
	public abstract TextViewBase createView (Composite parent);
	public abstract AbstractLayouter newLayouter ();
	public abstract RendererBase newRenderer ();
	public abstract ElementSink newRootNode ();

	public abstract BaseArrow createArrow (Area element);
	public abstract BaseCountLabel createCountLabel (Area element);
	public abstract BaseLongLabel createLongLabel (Area element);
	public abstract BaseTextBox createTextBox (Area element);
	public abstract BaseStorage createStorage (Area element);
	public abstract BaseTextLabel createTextLabel (Area element);
	public abstract BasePipeline createPipeline (Area element);
	public abstract HeaderView createHeader (Area element);
	public abstract BaseStepNode createStepNode (Area element);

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
