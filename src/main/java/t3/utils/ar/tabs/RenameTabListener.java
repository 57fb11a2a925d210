package t3.utils.ar.tabs;

import java.util.function.Consumer;

import org.eclipse.jface.dialogs.InputDialog;
import org.eclipse.jface.window.Window;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.widgets.Menu;

import t3.utils.swt.UiThread;
import t3.utils.gui.dialogs.ResizableInputDialog;

/**
 * Listen for when tab should be renamed
 */
class RenameTabListener extends SelectionAdapter {

    /**
     * The containing tab owner
     */
    final TabOwner owner;

    /**
     * The menu whose shell hosts the rename dialog
     */
    final Menu menu;

    /**
     * The tab to rename
     */
    final ContentTabItem tab;

    /**
     * Constructor - create a new tab rename listener
     *
     * @param owner - the parent TabOwner
     * @param menu - the menu whose shell hosts the dialog
     * @param tab - the tab to rename
     */
    RenameTabListener(TabOwner owner, Menu menu, ContentTabItem tab) {
        this.owner = owner;
        this.menu = menu;
        this.tab = tab;
    }

    @Override
    public void widgetSelected(SelectionEvent e) {

        InputDialog dlg = new ResizableInputDialog(
            menu.getShell(),
            "Rename Tab",
            "Please enter a name for the tab:",
            tab.getText(),
            UiThread.getInputValidator());

        if(dlg.open() == Window.OK) {
            // Change listeners run only on OK, after the new text is set, so they see the new
            // name.
            tab.setText(dlg.getValue());
            tab.namedConsumers.values().forEach((Consumer<TabConsumer>) tabConsumer -> tabConsumer.accept(tab));
        }
    }
}
