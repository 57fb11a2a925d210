package app.eldanex.gui;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

import t3.utils.gui.dialogs.AboutDialog;

/**
 * Opens the About dialog over the main window's shell.
 */
class ShowAboutListener extends SelectionAdapter{
	final EditMenuBuilder reportHub;

	ShowAboutListener(EditMenuBuilder reportHub) {
		this.reportHub=reportHub;
	}

	@Override
	public void widgetSelected(SelectionEvent e) {
		AboutDialog.show(AppWindow.getShell());
	}
}
