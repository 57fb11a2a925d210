package t3.eldanex.gui.index;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

/**
 * The View details button: shows the selected index read-only.
 */
class EditableCollection extends SelectionAdapter {

    final IndexManagerTab owner;

    EditableCollection(IndexManagerTab owner) {
        this.owner = owner;
    }

    @Override
    public void widgetSelected(SelectionEvent e) {
        // The owner shows whichever index is selected at click time.
        owner.onViewDetails();
    }
}
