/*
 * On a selection in the tab's output-action combo, stores the entry of outputActions at the
 * combo's selected index, so the list must be in combo order. It then updates the enabled controls
 * and refreshes the tabs.
 */
package t3.eldanex.gui.mapreduce;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class OptionsSelectionListener extends SelectionAdapter
{
	final TableViewType tab;

	OptionsSelectionListener(TableViewType tab)
	{
		this.tab = tab;
	}
	
	@Override
	public void widgetSelected(SelectionEvent e)
	{
		tab.outputAction = tab.outputActions.get(tab.outputActionCombo.getSelectionIndex());
		tab.updateEnabledState();
		tab.refreshTabs();
	}

}
