/*
 * Mouse handling for a tab folder: a middle click on a tab that shows its close button closes it
 * when TabActions allows, and a left double-click on a tab in the primary container toggles the
 * main window's tree view.
 */
package t3.utils.ar.tabs;

import org.eclipse.swt.events.MouseAdapter;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.graphics.Point;

import app.eldanex.gui.AppWindow;
import app.utils.TabActions;

class TabMouseListener extends MouseAdapter {

    final TabFolder folder;

    final EditorContainer container;

    TabMouseListener(EditorContainer container, TabFolder folder) {
        this.container = container;
        this.folder = folder;
    }

    public void mouseDown(MouseEvent event) {
        switch (event.button) {
        case 2: // middle click
            Point p = new Point(event.x, event.y);
            ContentTabItem t1 = folder.getContentAt(p);
            if (t1 != null && t1.getShowClose()) {
                // Not forced, so content that is a Lifecycle can still refuse; the result is
                // ignored.
                if (TabActions.canCloseTab(t1)) { t1.close(false); }
            }
            break;
        }
    }

    @Override
    public void mouseDoubleClick(MouseEvent event) {
    	if (!container.isPrimary()) {
    		return;
    	}

        Point p = new Point(event.x, event.y);
        ContentTabItem t = folder.getContentAt(p);
        if (t == null) { return; }
        switch (event.button) {
        case 1:
            AppWindow.getInstance().getTreeView().toggleExpanded();
            break;
        }

    }

}
