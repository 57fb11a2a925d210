package t3.utils.keys;

import org.eclipse.swt.SWT;

import t3.utils.shortcut.KeyMatcher;

/**
 * Key matchers for shortcut tables.
 */
public final class KeyMatchers {

    private KeyMatchers() {
    }

    /**
     * @return A matcher for a key typed without Ctrl, Alt or Command: a printable character,
     *         Backspace or Delete
     */
    public static KeyMatcher plainCharMatcher() {
        // Ctrl, Alt or Command rules a key out, and Shift does not. Characters run from space
        // (0x20) up to 0xFFFF.
        return (keyCode, stateMask) -> (stateMask & (SWT.CTRL | SWT.ALT | SWT.COMMAND)) == 0
                && (keyCode == SWT.BS || keyCode == SWT.DEL || (keyCode >= 0x20 && keyCode < 0x10000 && keyCode != 0x7f));
    }
}
