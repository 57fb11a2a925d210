/*
 * Names the tabs of a TabFolder for accessibility queries by looking up each tab's visible text in
 * a map supplied by the caller, whose values must be Strings.
 */
package t3.utils.accessibility;

import java.util.Map;

import org.eclipse.swt.accessibility.AccessibleAdapter;
import org.eclipse.swt.accessibility.AccessibleEvent;
import org.eclipse.swt.custom.CTabItem;

import t3.utils.ar.tabs.TabFolder;

class TabItemNameAdapter extends AccessibleAdapter {

    final TabFolder tabFolder;
    final Map names;

    TabItemNameAdapter(TabFolder tabFolder, final Map names) {
        this.tabFolder = tabFolder;
        this.names = names;
    }

    @Override
    public void getName(final AccessibleEvent e) {
        int childID = e.childID;
        // Negative ids and ids at or past the item count leave the result untouched. An id in
        // range always overwrites the result with the map's value, even when the text has no
        // entry.
        if (childID >= 0 && childID < tabFolder.getItemCount()) {
            CTabItem item = tabFolder.getItem(childID);
            e.result = (String) names.get(item.getText());
        }
    }

}
