package t3.eldanex.gui.gridfs;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.widgets.Combo;

/**
 * Switches the kind of file search to the one chosen in the combo, whose items follow the order
 * of {@link FilterCriterion}, and puts the matching search input in place.
 */
class SearchTypeListener extends SelectionAdapter {

    final GridFsViewTab owner;
    final Combo combo;

    SearchTypeListener(GridFsViewTab owner, Combo combo) {
        this.owner = owner;
        this.combo = combo;
    }

    @Override
    public void widgetSelected(SelectionEvent e) {
        int index = combo.getSelectionIndex();
        // No selection gives -1, and an item past the enum's values has no criterion. Both leave
        // the search as it is.
        if (index < 0 || index >= FilterCriterion.values().length) {
            return;
        }
        owner.searchType = FilterCriterion.values()[index];
        // The input is rebuilt after searchType changes, so it matches the new criterion.
        owner.rebuildSearchInput();
    }
}
