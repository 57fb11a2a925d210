package t3.utils.explain2;

import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.StyledText;
import org.eclipse.swt.widgets.Composite;

import t3.utils.explain.RenderContext;
import t3.utils.swt.GridDataBuilder;

/**
 * The host that the plan diagram is rendered for: it holds the plan view inside its parent and
 * shows the plan that it is given, the result stage first and each input stage below it.
 */
public class FactoryHost
{
	private final StyledText view;

	public FactoryHost (Composite parent)
	{
		this.view = new StyledText(parent, SWT.READ_ONLY | SWT.MULTI | SWT.H_SCROLL | SWT.V_SCROLL);
		this.view.setLayoutData(GridDataBuilder.fillDefaults()
			.align(SWT.FILL, SWT.FILL)
			.grab(true, true)
			.create());
	}

	/**
	 * Shows the given plan; null clears the view.
	 */
	public void render (RenderContext context)
	{
		if (this.view.isDisposed())
		{
			return;
		}
		this.view.setText(context == null ? "" : context.toText());
	}
}
