package t3.utils.keys;

import org.eclipse.swt.events.KeyAdapter;
import org.eclipse.swt.events.KeyEvent;
import org.eclipse.swt.events.KeyListener;

import t3.utils.shortcut.ShortcutTable;

/**
 * Key listeners that hand a widget's key releases to a shortcut table.
 */
public final class KeyListeners {

    private KeyListeners() {
    }

    /**
     * @return A listener running the table's binding for each released key (after the widget took
     *         the key, so the binding sees the edited text), with the widget as target
     */
    public static <T> KeyListener createKeyListener(ShortcutTable<T> shortcuts) {
        return new KeyAdapter() {
            @Override
            @SuppressWarnings("unchecked")
            public void keyReleased(KeyEvent e) {
                // Keys without a key code fall back to their character. The cast to T is
                // unchecked, so the table must match the widget type.
                shortcuts.triggerFor(e.keyCode == 0 ? e.character : e.keyCode, e.stateMask, (T) e.widget);
            }
        };
    }
}
