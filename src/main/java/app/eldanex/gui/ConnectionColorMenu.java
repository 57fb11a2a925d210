/*
 * Adds a color submenu to a context menu for the selected connection items. When a color is
 * picked, it stores that color on every item and refreshes the navigator, workspace, window and
 * tree view. The single instance comes from InstanceHolder and reads the app window once, when it
 * is built.
 */
package app.eldanex.gui;

import java.util.Set;
import java.util.function.Consumer;

import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.widgets.Menu;

import app.utils.AppFeature;
import app.utils.AppInfo;
import t3.utils.ui.MenuSupport;
import app.utils.indextree.SelectableItem;
import t3.utils.telemetry.TelemetryLogger;

/**
 * A menu to apply a color to one or more connection items.
 */
public class ConnectionColorMenu
{

    private final AppWindow appWindow;

    /**
     * Construct new ConnectionColorMenu
     */
    ConnectionColorMenu()
    {
        this.appWindow = AppWindow.getInstance();
    }

    public static ConnectionColorMenu getInstance()
    {
        return InstanceHolder.INSTANCE;
    }

    /**
     * Add a submenu to enable the setting of color for the passed items. The
     * menu is not added if the feature is not enabled.
     */
    void addColorMenu(final Menu parent, Set featuresForSelection, Object[] selectedItems)
    {
        // The submenu is skipped when the feature is off or the selection offers no features.
        if (!AppInfo.isFeatureEnabled(AppFeature.CONNECTION_COLORING)) {
            return;
        }
        if (featuresForSelection.isEmpty()) {
            return;
        }

        MenuSupport.addColorSubmenu(parent,
            (Consumer<Color>) newColor -> applyColor(parent, selectedItems, newColor),
            () -> currentColor(selectedItems),
            "Same as parent"
        );
    }

    /**
     * When exactly one item is passed, reads the color of the navigator's own first selected item
     * rather than the passed array. With several items, or with no color set, it falls back to the
     * navigator control's foreground.
     */
    private Color currentColor(Object[] selectedItems)
    {
        Color result = null;
        if (selectedItems.length == 1) {
            result = ((SelectableItem) appWindow.getNavigator().getSelectedItems()[0]).getColor();
        }
        if (result == null) {
            result = appWindow.getNavigator().getControl().getForeground();
        }
        return result;
    }

    /**
     * Stops if the feature check on the menu's shell fails; otherwise logs telemetry before
     * applying the color.
     */
    private void applyColor(final Menu parent, Object[] selectedItems, final Color newColor)
    {
        if (!AppInfo.checkFeatureAllowed(parent.getShell(), AppFeature.CONNECTION_COLORING)) {
            return;
        }

        TelemetryLogger.INSTANCE.logColorCodeConnection();

        for (Object si : selectedItems) {
            ((SelectableItem) si).setColor(newColor);
        }
        // These refreshes follow the color change so each view redraws with the new colors.
        appWindow.getNavigator().getViewer().refresh();
        appWindow.resetWorkspace();
        appWindow.refreshWindow();
        appWindow.getTreeView().refreshView();
    }
}
