package t3.eldanex.gui.intellishell;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.MenuAdapter;
import org.eclipse.swt.events.MenuEvent;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.MenuItem;

import app.utils.gui.ContextMenuItem;
import t3.utils.gui.icons.IconKey;
import t3.utils.gui.icons.IconManager;

/**
 * Adds the run items to the context menu of a script editor each time it opens: the whole
 * script, the statement at the cursor and the selected text. They are enabled only while the
 * shell is free.
 */
class EditorMenuListener extends MenuAdapter {

    /**
     * Each opening adds items to this menu, not to a copy.
     */
    final ScriptEditor editor;
    final Menu menu;
    private final List<MenuItem> added = new ArrayList<>();

    EditorMenuListener(ScriptEditor editor, Menu menu) {
        this.editor = editor;
        this.menu = menu;
    }

    @Override
    public void menuShown(MenuEvent e) {
        // The items of the last opening are replaced, so they never pile up.
        added.forEach(item -> {
            if (!item.isDisposed()) {
                item.dispose();
            }
        });
        added.clear();

        // The separator only goes between existing items and the run items, never at the top.
        if (menu.getItemCount() > 0) {
            added.add(new MenuItem(menu, SWT.SEPARATOR));
        }
        // The shell state is read once per opening. A run that starts while the menu is open does
        // not disable the items.
        boolean idle = editor.getController().isIdle();

        MenuItem runScript = new ContextMenuItem(menu, SWT.PUSH);
        runScript.setText("Execute entire script");
        runScript.setImage(IconManager.getIcon(IconKey.Run));
        runScript.addListener(SWT.Selection, event -> editor.runScript());
        runScript.setEnabled(idle);
        added.add(runScript);

        MenuItem runStatement = new ContextMenuItem(menu, SWT.PUSH);
        runStatement.setText("Execute statement at cursor");
        runStatement.addSelectionListener(new DelegatingSelectionListener(this));
        runStatement.setEnabled(idle);
        added.add(runStatement);

        MenuItem runSelection = new ContextMenuItem(menu, SWT.PUSH);
        runSelection.setText("Execute selected text");
        runSelection.addListener(SWT.Selection, event -> editor.runSelection());
        // Running the selection also needs a non-empty selection.
        runSelection.setEnabled(idle && !editor.getEditor().getSelectedText().isEmpty());
        added.add(runSelection);
    }
}
