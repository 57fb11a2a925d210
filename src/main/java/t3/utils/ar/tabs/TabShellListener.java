package t3.utils.ar.tabs;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.eclipse.swt.events.ShellAdapter;
import org.eclipse.swt.events.ShellEvent;

import app.utils.TabActions;
import t3.utils.store.AppSettings;

/**
 * Checks that all tabs can be closed before the shell closes
 */
class TabShellListener extends ShellAdapter {

    final TabFolder folder;

    final EditorContainer container;

    TabShellListener(EditorContainer container, TabFolder folder) {
        this.container = container;
        this.folder = folder;
    }

    @Override
    public void shellClosed(ShellEvent event) {

        // An earlier listener already vetoed the close, so nothing is left to check.
        if (!event.doit) { return; }

        // Static flag set after the primary shell passes the check; later shell closes skip
        // confirmation.
        if (EditorContainer.closingAll) { return; }

        boolean skipConfirmation = container.isPrimary()
        		&& AppSettings.getInstance().isSkipCloseConfirm();

        if (skipConfirmation) { return; }

        // the given folder, plus all other folders if this is the primary container
        List folders = new ArrayList();
        // The given folder comes first. For the primary container, every folder of every container
        // is added except this one, so none is checked twice.
        folders.add(folder);
        if (container.isPrimary()) {
	        for (EditorContainer container : EditorContainer.allContainers()) {
	        	for (TabFolder temp : container.folders) {
	        		if (temp != folder) { folders.add(temp); }
	        	}
	        }
        }

        // go through all the folders and early-exit if we cannot close all tabs
        for (Object o : folders) {
            TabFolder x = (TabFolder) o;
            // An undocked window closes its tabs as their close buttons do, so each content asks first.
            boolean closeable = container.isPrimary() ? TabActions.canCloseFolder(x)
                    : Arrays.stream(x.getContents()).allMatch(t -> TabActions.canClose(t) && t.close(false));
            // One folder that cannot close vetoes the shell close and stops the scan.
            event.doit = event.doit && closeable;
            if (!closeable) { return; }
        }

        // we are going to close all the tabs on the primary folder
        if (container.isPrimary()) { EditorContainer.closingAll = true; }

    }

}
