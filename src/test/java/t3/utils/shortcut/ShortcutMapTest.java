package t3.utils.shortcut;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.concurrent.atomic.AtomicInteger;

import org.eclipse.swt.SWT;
import org.junit.jupiter.api.Test;

class ShortcutMapTest {

    @Test
    void commandRunsOnItsDefaultShortcut() {
        ShortcutTable table = new ShortcutTable();
        AtomicInteger runs = new AtomicInteger();
        // The command gets its default shortcut, MOD1+D as the trigger below uses it.
        table.bindCommand(ActionId.CODE_EDITORS_DUPLICATE_LINE).bindRunnable(runs::incrementAndGet);

        // trigger reports whether a binding handled the key. With Shift added nothing matches, so
        // the runnable runs once.
        assertTrue(table.trigger('d', SWT.MOD1));
        assertFalse(table.trigger('d', SWT.MOD1 | SWT.SHIFT));
        assertEquals(1, runs.get());
    }

    @Test
    void copyKeepsUserBindings() {
        ShortcutMap map = new ShortcutMap();
        KeyCombination ctrlK = KeyCombination.ofStateAndKey(SWT.MOD1, 'K');
        map.addCombo(ActionId.GENERAL_REDO, ctrlK);
        // Undo is left with no combos. The copy must keep that empty list.
        map.clearCombos(ActionId.GENERAL_UNDO);

        ShortcutMap copy = map.copy();

        assertEquals(map, copy);
        assertTrue(copy.getCombos(ActionId.GENERAL_REDO).contains(ctrlK));
        assertTrue(copy.getCombos(ActionId.GENERAL_UNDO).isEmpty());
    }
}
