package t3.utils.explain2;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

/**
 * Opens the current plan's original JSON document.
 */
class ViewJsonListener extends SelectionAdapter
{
	final ProfilerPlanTab view;

	ViewJsonListener(ProfilerPlanTab view)
	{
		this.view = view;
	}

	@Override
	public void widgetSelected (SelectionEvent e)
	{
		// Acts on whatever plan the view holds at the moment the button is pressed.
		this.view.openPlanDetails();
	}
}
