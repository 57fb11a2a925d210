/*
 * Handles the Save drop-down tool item. A click on the arrow opens the save menu under the button,
 * and a click on the button itself saves.
 */
package app.eldanex.gui.sqltab;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.widgets.Menu;

import app.utils.AppFeature;
import app.utils.AppInfo;

class SaveDropdownListener extends SelectionAdapter {

    final SqlTab tab;
    final Menu menu;

    SaveDropdownListener(SqlTab e, Menu m) {
        tab = e;
        menu = m;
    }

    @Override
    public void widgetSelected(SelectionEvent event) {
        if (event.detail == SWT.ARROW) {
            Rectangle bounds = tab.saveItem.getBounds();
            // The menu opens at the button's bottom-left corner, converted to screen coordinates.
            // For example, bounds (40, 2, 24, 22) give (40, 24) before conversion.
            Point p = new Point(bounds.x, bounds.y + bounds.height);
            Point p2 = tab.toolBar.toDisplay(p);
            menu.setLocation(p2.x, p2.y);
            menu.setVisible(true);
        } else {
            // With the saved-queries license the text is saved as a query; otherwise it is saved
            // to a file.
            if(AppInfo.isLicensed(tab.getShell(), AppFeature.SAVED_QUERIES_AND_HISTORY)){
                tab.saveQuery();
            }else{
                tab.saveFile();
            }
        }
    }
}
