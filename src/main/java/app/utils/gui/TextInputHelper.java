/*
 * On Windows only, binds Shift+Delete on a text box to cut, using a shortcut table turned into a
 * key listener.
 */
package app.utils.gui;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Text;

import app.utils.OperatingSystem;
import t3.utils.shortcut.ShortcutListeners;
import t3.utils.shortcut.ShortcutTable;

/**
 * Shared helper for installing common SWT text-input shortcuts.
 */
public class TextInputHelper {
	public static void installCutShortcut(Text textBox) {
		if (!OperatingSystem.isWindows()) {
			return;
		}

		ShortcutTable shortcutTable = new ShortcutTable();
		shortcutTable
			.bindCombination(SWT.SHIFT, SWT.DEL)
			.when((Void context) -> hasKeyListeners(textBox))
			.action(textBox::cut);

		textBox.addKeyListener(ShortcutListeners.createKeyListener(shortcutTable));
	}

	private static boolean hasKeyListeners(Text textBox) {
		return textBox.getListeners(SWT.Verify).length > 0;
	}
}
