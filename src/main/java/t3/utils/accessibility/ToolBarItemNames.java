/*
 * Collects accessible names for toolbar items in a map that is handed by reference to the
 * ToolBarNameAdapter on attachment. Names set before or after attachToolBar are therefore both
 * seen by later name queries.
 */
package t3.utils.accessibility;

import java.util.HashMap;
import java.util.Map;

import org.eclipse.swt.widgets.ToolBar;
import org.eclipse.swt.widgets.ToolItem;

public class ToolBarItemNames {

    final Map<ToolItem, String> itemNames;

    public ToolBarItemNames() {
        itemNames = new HashMap<>();
    }

    public ToolBarItemNames(final ToolBar toolBar) {
        this();
        attachToolBar(toolBar);
    }

    /**
     * Each call registers one more listener sharing this map. With the feature flag off nothing is
     * attached, though names are still recorded.
     */
    public void attachToolBar(final ToolBar toolBar) {
        AccessibilityUtil.addToolBarNames(toolBar, itemNames);
    }

    /**
     * A null item is ignored. Setting a name again for the same item replaces the earlier one.
     */
    public void setItemName(final ToolItem item, final String name) {
        if (item == null) {
            return;
        }
        itemNames.put(item, name);
    }

    /** Names the item, as {@link #setItemName(ToolItem, String)}. */
    public void setName(final ToolItem item, final String name) {
        setItemName(item, name);
    }

    /** Names the item, as {@link #setItemName(ToolItem, String)}. */
    public void register(final ToolItem item, final String name) {
        setItemName(item, name);
    }

}
