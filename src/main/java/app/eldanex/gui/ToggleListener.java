/*
 * When selected, marks the tab that the NeverUpdateListener reports as active as toggled, and does
 * nothing when there is no active tab; it only ever sets the flag to true.
 */
package app.eldanex.gui;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

import t3.utils.ar.tabs.ContentTabItem;

class ToggleListener extends SelectionAdapter {
	final NeverUpdateListener neverUpdateListener;

	ToggleListener(NeverUpdateListener neverUpdateListener) {
		this.neverUpdateListener = neverUpdateListener;
	}

	@Override
	public void widgetSelected(SelectionEvent e) {
		ContentTabItem tab = neverUpdateListener.getActiveTab();
		if(tab!=null) {
			tab.setToggled(true);
		}
	}
}
