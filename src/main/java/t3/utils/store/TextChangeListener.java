/*
 * Copies a text field's full content into the store under a fixed key on every edit, so each
 * keystroke writes the whole current string.
 */
package t3.utils.store;

import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.widgets.Text;

class TextChangeListener implements ModifyListener {

    final String key;
    final Text text;
    final StoreBase store;

    TextChangeListener(StoreBase store, String key, Text text) {
        this.store = store;
        this.key = key;
        this.text = text;
    }

    @Override
    public void modifyText(ModifyEvent e) {
        store.put(key, text.getText());
    }
}
