/*
 * Sets the owner's focus area to the stages when a tab's widget, such as its enable checkbox, is
 * selected.
 */
package t3.eldanex.gui.mapreduce;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

import app.utils.gui.FocusTarget;

class StagesSelectionListener extends SelectionAdapter
{
	final ParametersTab tab;

	StagesSelectionListener(ParametersTab tab)
	{
		this.tab = tab;
	}
	
	@Override
	public void widgetSelected(SelectionEvent e)
	{
		tab.owner.focusArea = FocusTarget.STAGES;
	}

}
