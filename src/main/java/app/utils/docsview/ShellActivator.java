/*
 * Runnable that forces the given window's shell to become the active, focused window when it runs.
 */
package app.utils.docsview;

import org.eclipse.jface.window.Window;

class ShellActivator implements Runnable {

    final Window window;
    final BaseDocsView view;

    ShellActivator( BaseDocsView view, Window window ) {
        this.view = view;
        this.window = window;
    }

    @Override
    public void run() {
        window.getShell( ).forceActive( );
    }

}
