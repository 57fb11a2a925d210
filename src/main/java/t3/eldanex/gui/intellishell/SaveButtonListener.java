package t3.eldanex.gui.intellishell;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.ToolItem;

import app.utils.AppFeature;
import app.utils.AppInfo;

/**
 * The save button of the shell editor: its arrow opens the save menu, the button itself saves
 * the script (or the file, when saved scripts are not available).
 */
class SaveButtonListener extends SelectionAdapter {
    final AbstractIntelliShellPanel owner;
    final Menu menu;

    SaveButtonListener(AbstractIntelliShellPanel owner, Menu menu) {
        this.owner = owner;
        this.menu = menu;
    }

    @Override
    public void widgetSelected(SelectionEvent e) {
        if (e.detail == SWT.ARROW) {
            ToolItem item = (ToolItem) e.widget;
            Rectangle bounds = item.getBounds();
            Point point = item.getParent().toDisplay(new Point(bounds.x, bounds.y + bounds.height));
            menu.setLocation(point.x, point.y);
            menu.setVisible(true);
        } else if (AppInfo.isFeatureEnabled(AppFeature.SAVED_QUERIES_AND_HISTORY)) {
            owner.saveScript();
        } else {
            owner.saveFile();
        }
    }
}
