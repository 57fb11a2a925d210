/*
 * On each folder selection, a folder from the given shell moves to the head of the container's
 * recentFolders, removed first so it is not listed twice; onFolderSelected is then called whatever
 * the shell.
 */
package t3.utils.ar.tabs;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.widgets.Shell;

class TabActivationListener extends SelectionAdapter {

    final Shell shell;

    final EditorContainer container;

    TabActivationListener(EditorContainer container, Shell shell) {
        this.container = container;
        this.shell = shell;
    }

    @Override
    public void widgetSelected(SelectionEvent event) {
        TabFolder folder = (TabFolder) event.widget;
        if (folder.getShell() == shell) {
            container.recentFolders.remove(folder);
            container.recentFolders.add(0, folder);
        }

        container.onFolderSelected();
    }

}
