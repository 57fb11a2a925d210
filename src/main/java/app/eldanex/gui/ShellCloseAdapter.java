/*
 * Gates closing of the application shell: a close still permitted is checked against
 * AppWindow.canClose, and only an approved close triggers requestExit before the default handling.
 */
package app.eldanex.gui;

import org.eclipse.swt.events.ShellAdapter;
import org.eclipse.swt.events.ShellEvent;

class ShellCloseAdapter extends ShellAdapter {
	
	final AppWindow owner;
	
	ShellCloseAdapter( AppWindow window ) {
		this.owner = window;
	}
	
	
	@Override
	public void shellClosed( ShellEvent evt ) {
		if ( evt.doit == true )
			evt.doit = owner.canClose();
		if ( evt.doit == true ) {
			owner.requestExit();
		}
		super.shellClosed( evt );
	}
	
}
