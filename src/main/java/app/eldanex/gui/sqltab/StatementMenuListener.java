package app.eldanex.gui.sqltab;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.MenuAdapter;
import org.eclipse.swt.events.MenuEvent;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.MenuItem;

import t3.utils.gui.icons.IconKey;
import t3.utils.gui.icons.IconManager;

/**
 * Adds the run and explain actions of the SQL tab to the editor's context menu, once, the first
 * time the menu opens, below the edit actions that the editor puts there.
 */
class StatementMenuListener extends MenuAdapter {

    final SqlTab tab;
    final Menu menu;
    private boolean filled;

    StatementMenuListener(SqlTab tab, Menu menu) {
        this.tab = tab;
        this.menu = menu;
    }

    @Override
    public void menuShown(MenuEvent event) {
        if (filled || menu.isDisposed()) {
            return;
        }
        filled = true;
        new MenuItem(menu, SWT.SEPARATOR);

        MenuItem runItem = new MenuItem(menu, SWT.PUSH);
        runItem.setText("Run statement");
        runItem.setImage(IconManager.get(IconKey.Run));
        runItem.addSelectionListener(new RunMenuItemListener(this));

        MenuItem explainItem = new MenuItem(menu, SWT.PUSH);
        explainItem.setText("Explain statement");
        explainItem.setImage(IconManager.get(IconKey.Explain));
        explainItem.addSelectionListener(new ExplainMenuItemListener(this));
    }
}
