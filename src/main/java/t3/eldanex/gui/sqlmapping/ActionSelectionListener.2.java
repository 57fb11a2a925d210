package t3.eldanex.gui.sqlmapping;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

/**
 * Any widget selection runs the builder's currently selected action; the event itself is not
 * inspected.
 */
class ActionSelectionListener extends SelectionAdapter
{
	final ActionGroupBuilder actions;

	//---------------------------------------------------
	ActionSelectionListener(ActionGroupBuilder actions)
	//---------------------------------------------------
	{
		this.actions=actions;
	}

	//---------------------------------------------------
	@Override
	public void widgetSelected(SelectionEvent e)
	//---------------------------------------------------
	{
		actions.executeSelected();
	}
}
