package t3.utils.gui.osx;

import org.eclipse.jface.action.IAction;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.MenuItem;

/**
 * Hooks the program into the macOS application menu: Quit asks the quit listener, Preferences
 * runs the preferences action, and the program coming back to the front (from the Dock) runs the
 * reopen action. On systems without an application menu nothing is hooked.
 */
public class CocoaUIEnhancer {

    private final String appName;

    public CocoaUIEnhancer(String appName) {
        this.appName = appName;
    }

    /**
     * @param quitListener gets the close event of the display and may veto it with doit
     * @param preferencesAction run by the Preferences item
     * @param reopenAction run when the program is activated again
     */
    public void hookApplicationMenu(Display display, Listener quitListener, IAction preferencesAction,
            IAction reopenAction) {
        Menu systemMenu = display.getSystemMenu();
        // getSystemMenu() returns null where the platform has no application menu; nothing is
        // hooked then.
        if (systemMenu == null) {
            return;
        }
        // The application menu's Quit sends Close to the display; a listener setting doit to false
        // keeps the program running.
        display.addListener(SWT.Close, quitListener);
        for (MenuItem item : systemMenu.getItems()) {
            switch (item.getID()) {
                case SWT.ID_PREFERENCES:
                    // Preferences keeps its platform text; only the action is added.
                    item.addListener(SWT.Selection, event -> preferencesAction.run());
                    break;
                case SWT.ID_QUIT:
                    // Quit and Hide carry the program's name in their text.
                    item.setText("Quit " + appName);
                    break;
                case SWT.ID_HIDE:
                    item.setText("Hide " + appName);
                    break;
                default:
                    break;
            }
        }
        // Activate fires on every activation, so the reopen action must cope with being run
        // repeatedly.
        display.addListener(SWT.Activate, event -> reopenAction.run());
    }
}
