package app.eldanex.gui;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

/**
 * Shows the info of the menu builder's connection in the app window.
 */
class ShowInfoListener extends SelectionAdapter{
	final MainMenuBuilder mainMenuBuilder;

	ShowInfoListener(MainMenuBuilder mainMenuBuilder) {
		this.mainMenuBuilder=mainMenuBuilder;
	}

	@Override
	public void widgetSelected(SelectionEvent e) {
		mainMenuBuilder.appWindow.showInfo(mainMenuBuilder.connection.getInfo());
	}
}
