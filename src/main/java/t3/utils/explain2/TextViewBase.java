package t3.utils.explain2;

import org.eclipse.swt.widgets.Composite;

/**
 * A view component attached to an SWT parent
 */
public abstract class TextViewBase extends PlanComponent
{
	/**
	 * SWT parent
	 */
	private final Composite container;

	public TextViewBase (Composite container)
	{
		this.container = container;
	}

	/**
	 * Return the SWT parent
	 */
	public Composite getParent ()
	{
		return this.container;
	}

	public abstract void dispose();
}
