package t3.utils.export.connection2;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.MenuItem;

/**
 * The arrow button opens the panel's menu below itself, rebuilt for the current state: Disconnect
 * while connected, else Connect.
 */
class ToggleMenuAdapter extends SelectionAdapter {
    final ConnectionPanel panel;
    final Menu menu;
    final ConnectionListener listener;

    ToggleMenuAdapter(final ConnectionPanel panel, final Menu menu, final ConnectionListener listener) {
        this.panel = panel;
        this.menu = menu;
        this.listener = listener;
    }

    @Override
    public void widgetSelected(final SelectionEvent event) {
        for (MenuItem item : menu.getItems()) {
            item.dispose();
        }
        panel.buildMenu(menu, listener);
        Rectangle bounds = panel.toggleButton.getBounds();
        Point at = panel.toggleButton.getParent().toDisplay(bounds.x, bounds.y + bounds.height);
        menu.setLocation(at);
        menu.setVisible(true);
    }
}
