/*
 * Answers accessibility name queries for toolbar items by looking each item up in a map keyed by
 * ToolItem, the one filled through ToolBarItemNames.
 */
package t3.utils.accessibility;

import java.util.Map;

import org.eclipse.swt.accessibility.AccessibleAdapter;
import org.eclipse.swt.accessibility.AccessibleEvent;
import org.eclipse.swt.widgets.ToolBar;
import org.eclipse.swt.widgets.ToolItem;

class ToolBarNameAdapter extends AccessibleAdapter {

    final ToolBar toolBar;
    final Map names;

    ToolBarNameAdapter(ToolBar toolBar, final Map names) {
        this.toolBar = toolBar;
        this.names = names;
    }

    @Override
    public void getName(final AccessibleEvent e) {
        int childID = e.childID;
        // Out-of-range ids and items with no map entry leave the result untouched, so SWT's
        // default name remains. A key mapped to null sets a null result.
        if (childID >= 0 && childID < toolBar.getItemCount()) {
            ToolItem item = toolBar.getItem(childID);
            if (item != null && names.containsKey(item)) {
                e.result = (String) names.get(item);
            }
        }
    }

}
