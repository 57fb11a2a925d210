/*
 * Opens a stored connection when a widget is selected: each listener holds one ConnectionConfig
 * and one DataManager, and passes that config to the DataManager's appWindow.
 */
package app.eldanex.gui;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import app.utils.connman.ConnectionConfig;

class OpenConnectionConfigListener extends SelectionAdapter {
	
	final DataManager window;
	final ConnectionConfig connection;
	
	OpenConnectionConfigListener( DataManager window, ConnectionConfig connection ) {
		this.window = window;
		this.connection = connection;
	}
	
	
	@Override
	public void widgetSelected( SelectionEvent e ) {
		window.appWindow.openConnection( connection );
	}
	
}
