package app.eldanex.gui;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import app.utils.connman.ConnectionConfig;

class ConnectSelectionListener2 extends SelectionAdapter {
	
	final DataManager window;
	final ConnectionConfig connection;
	
	ConnectSelectionListener2( DataManager window, ConnectionConfig connection ) {
		this.window = window;
		this.connection = connection;
	}
	
	
	@Override
	public void widgetSelected( SelectionEvent e ) {
		// The connection is opened by the application window, reached through the DataManager.
		window.appWindow.openConnection( connection );
	}
	
}
