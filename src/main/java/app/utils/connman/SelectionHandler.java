/*
 * SWT selection listener that forwards every widget selection to its owning panel's
 * handleSelection, ignoring the event's details.
 */
package app.utils.connman;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class SelectionHandler extends SelectionAdapter
{
	final ConnectionListPanel owner;
	SelectionHandler(final ConnectionListPanel owner)
	{
		this.owner = owner;
	}
	@Override
	public void widgetSelected(final SelectionEvent e)
	{
		owner.handleSelection();
	}
}
