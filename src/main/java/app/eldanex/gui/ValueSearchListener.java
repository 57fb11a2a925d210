package app.eldanex.gui;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

/**
 * File > Search in...: opens the Value Search on the navigator's selection in the menu builder's
 * active tab folder.
 */
class ValueSearchListener extends SelectionAdapter{
	final MainMenuBuilder mainMenuBuilder;

	ValueSearchListener(MainMenuBuilder mainMenuBuilder) {
		this.mainMenuBuilder=mainMenuBuilder;
	}

	@Override
	public void widgetSelected(SelectionEvent e) {
		mainMenuBuilder.appWindow.openValueSearch(mainMenuBuilder.connection.getActiveFolder());
	}
}
