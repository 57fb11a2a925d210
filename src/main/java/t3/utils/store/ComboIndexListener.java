/*
 * Writes a combo's selected index to the store under a fixed key each time the user picks an
 * entry; with nothing selected SWT reports -1, and that value is stored.
 */
package t3.utils.store;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.widgets.Combo;

class ComboIndexListener extends SelectionAdapter {

    final String key;
    final Combo combo;
    final StoreBase store;

    ComboIndexListener(StoreBase store, String key, Combo combo) {
        this.store = store;
        this.key = key;
        this.combo = combo;
    }

    @Override
    public void widgetSelected(SelectionEvent e) {
        store.putInt(key, combo.getSelectionIndex());
    }
}
