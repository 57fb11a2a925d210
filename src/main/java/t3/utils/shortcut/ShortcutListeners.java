package t3.utils.shortcut;

import org.eclipse.swt.custom.StyledText;
import org.eclipse.swt.custom.VerifyKeyListener;
import org.eclipse.swt.events.KeyEvent;
import org.eclipse.swt.events.KeyListener;
import org.eclipse.swt.events.TraverseListener;
import org.eclipse.swt.widgets.Control;

/**
 * Utility methods to create SWT listeners needed in order to use shortcut tables on specific SWT widgets
 */
public class ShortcutListeners {
	public static KeyListener createKeyListener(ShortcutTable table) {
		return KeyListener.keyPressedAdapter(e -> handleKeyEvent(e, table));
	}

	public static VerifyKeyListener createVerifyKeyListener(ShortcutTable table) {
		return e -> handleKeyEvent(e, table);
	}

	/**
	 * Without this, SWT would use Tab or Escape for focus traversal before the key listener sees
	 * the key.
	 */
	public static TraverseListener createTraverseListener(ShortcutTable table) {
		// ShortcutTables whose shortcuts contain tab or escape need to prevent SWT widget-traversal behaviour on
		// those widgets.
		return e -> {
			// Uses a null target. A binding whose condition needs a target can block traversal
			// here even if triggerFor with a real target would not run it.
			if (e.doit && table.isBound(e.keyCode, e.stateMask)) {
				e.doit = false;
			}
		};
	}

	/**
	 * Connect the given shortcut table to a control
	 */
	public static void attachToControl(Control control, ShortcutTable table) {
		control.addKeyListener(createKeyListener(table));
		control.addTraverseListener(createTraverseListener(table));
	}

	public static void attachToStyledText(StyledText control, ShortcutTable table) {
		control.addVerifyKeyListener(createVerifyKeyListener(table));
		control.addTraverseListener(createTraverseListener(table));
	}

	private static void handleKeyEvent(KeyEvent e, ShortcutTable table) {
		// Only an event that is still active is handled. Setting doit to false suppresses the
		// widget's default handling when the action consumed the key.
		if (e.doit && table.triggerFor(e.keyCode, e.stateMask, null)) {
			e.doit = false;
		}
	}

	/** The same as attachToControl / attachToStyledText / createKeyListener. */
	public static void install(Control control, ShortcutTable table) {
		attachToControl(control, table);
	}

	public static void install(StyledText control, ShortcutTable table) {
		attachToStyledText(control, table);
	}

	public static KeyListener keyListener(ShortcutTable table) {
		return createKeyListener(table);
	}
}
