package t3.utils.explain2;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

/**
 * Shows the plan view's pending planner hint once its tab is selected.
 */
class TabSelectionListener extends SelectionAdapter
{
	final ProfilerPlanTab view;

	TabSelectionListener(ProfilerPlanTab view)
	{
		this.view = view;
	}

	@Override
	public void widgetSelected (SelectionEvent e)
	{
		// A disposed SWT widget throws when it is used, so the hint is shown only while the view
		// is still alive.
		if (!view.isDisposed())
		{
			view.showPendingHint();
		}
	}
}
