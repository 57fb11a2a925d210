/*
 * Reacts to the type combo only when its index differs from the cached typeIndex: it stores the
 * new index and calls onNameChanged(true), so reselecting the current entry does nothing.
 */
package t3.eldanex.gui.sqlmapping;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class IndexSelectionListener extends SelectionAdapter {
    final MappingEditDialog owner;

    IndexSelectionListener(MappingEditDialog owner) {
        this.owner = owner;
    }

    @Override
    public void widgetSelected(SelectionEvent se) {

        if (owner.typeCombo.getSelectionIndex() != owner.typeIndex) {
            owner.typeIndex = owner.typeCombo.getSelectionIndex();
            owner.onNameChanged(true);
        }

    }
}
