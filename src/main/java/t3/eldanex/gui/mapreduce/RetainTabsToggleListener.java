/*
 * Toggles whether the owner keeps earlier result tabs. It sets the focus area to the top-level
 * tab, flips the flag and swaps the toolbar icon to match. It then stores the new value in
 * AppSettings, saves the settings and refreshes the owner's tabs.
 */
package t3.eldanex.gui.mapreduce;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

import app.utils.gui.FocusTarget;
import t3.utils.gui.icons.IconKey;
import t3.utils.gui.icons.IconManager;
import t3.utils.store.AppSettings;

class RetainTabsToggleListener extends SelectionAdapter
{
	final MapReduceTab owner;

	RetainTabsToggleListener(MapReduceTab owner)
	{
		this.owner = owner;
	}

	@Override
	public void widgetSelected(SelectionEvent e)
	{
		owner.focusArea = FocusTarget.TOP_LEVEL_TAB;
		
		// Toggle
		owner.retainResults = !owner.retainResults;
		owner.retainItem.setImage(IconManager.getIcon(owner.retainResults ? IconKey.RetainTabsToggled : IconKey.RetainTabs));
		
		// Save
		AppSettings.getInstance().setRetainTabs(owner.retainResults);
		AppSettings.getInstance().save();
		
		// Refresh resulting tabs
		owner.refreshTabs();
	}

}
