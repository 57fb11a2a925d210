package t3.utils.shortcut;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.MenuItem;
import org.eclipse.swt.widgets.ToolItem;

import app.utils.gui.ContextMenuItem;
import t3.utils.store.AppSettings;
import t3.utils.store.PropertiesSavedListener;
import t3.utils.swt.UiThread;

public class ShortcutSupport {

	/**
	 * Sets the accelerator of a SWT menu item to the first accelerator of the given command.
	 */
	public static void setMenuAccelerator(final MenuItem menuItem, final ActionId command) {
		if (UiThread.isDisposed(menuItem)) {
			return;
		}
		menuItem.setAccelerator(command.getFirstAccelerator());
	}

	/**
	 * Shows the first key combination of the command on the widget and binds the remaining ones in the given table
	 * to select the widget. The accelerator is updated when the shortcut settings are saved.
	 */
	public static void bindWidgetShortcut(final ContextMenuItem widget, final ActionId command, ShortcutTable shortcutTable) {
		if (UiThread.isDisposed(widget)) {
			return;
		}

		widget.setAccelerator(command.getFirstAccelerator(), true);
		// The first combination is already handled by the widget's own accelerator, so only the
		// remaining ones are bound here. Otherwise the widget would be selected twice.
		shortcutTable.bind((kc, sm) -> command.getKeyCombinations().stream().skip(1).anyMatch(k -> k.matches(kc, sm)))
				.withCondition(o -> !widget.isDisposed() && widget.isEnabled())
				.bindRunnable(() -> widget.notifyListeners(SWT.Selection, new Event()));

		// The refresh runs on the UI thread and only when the saved keys include the shortcut
		// settings.
		final PropertiesSavedListener listener = changedKeys -> UiThread.asyncExec(widget, () -> {
			if (changedKeys.contains("shortcutManager")) {
				widget.setAccelerator(command.getFirstAccelerator(), true);
			}
		});
		AppSettings.getInstance().addPropertiesSavedListener(listener);
		// Unregisters on dispose so the settings listener does not keep the disposed widget alive.
		widget.addDisposeListener(event -> AppSettings.getInstance().removePropertiesSavedListener(listener));
	}

	public static void setToolTipWithShortcut(ToolItem toolItem, final String label, final ActionId command,
																						final String suffix) {
		if (UiThread.isDisposed(toolItem)) {
			return;
		}

		String keyCombination = command.formatFirstKeyCombination();
		// Without a shortcut the tooltip is label + suffix with no empty parentheses. For example,
		// "Open (Ctrl+O)" versus "Open".
		toolItem.setToolTipText(label + (keyCombination.isEmpty() ? "" : " (" + keyCombination + ")") + suffix);
	}

	public static void bindToolTipShortcut(ToolItem toolItem, final String label, final ActionId command,
																				 final String suffix) {
		if (UiThread.isDisposed(toolItem)) {
			return;
		}

		setToolTipWithShortcut(toolItem, label, command, suffix);

		final PropertiesSavedListener listener = changedKeys -> UiThread.asyncExec(toolItem, () -> {
			if (changedKeys.contains("shortcutManager")) {
				setToolTipWithShortcut(toolItem, label, command, suffix);
			}
		});
		AppSettings.getInstance().addPropertiesSavedListener(listener);
		toolItem.addDisposeListener(event -> AppSettings.getInstance().removePropertiesSavedListener(listener));
	}

	public static void setToolTipShortcut(ToolItem toolItem, final String label, final ActionId command) {
		bindToolTipShortcut(toolItem, label, command, "");
	}

	/**
	 * Normalizes key codes: letters are converted to upper case, everything else is returned unchanged.
	 * Key codes are normalized when key combinations are created and when bindings are looked up.
	 */
	public static int normalizeKeyCode(int keyCode) {
		// Values above 0xFFFF, such as SWT's special key codes, are not chars and are returned
		// unchanged.
		if (keyCode > 0xFFFF) {
			return keyCode; // Not a (possibly normalizable) char
		}
		return Character.isDefined(keyCode) && Character.isLetter(keyCode) ? Character.toUpperCase(keyCode) :
				keyCode;
	}

	/**
	 * Returns a KeyMatcher that matches any char with no modifiers
	 */
	public static KeyMatcher plainCharMatcher() {
		return (kc, sm) -> sm == 0 && UiThread.isCharacter(kc);
	}

	/**
	 * state masks may also have not-modifiers in them which should be ignored.
	 * If you reach the point where that will matter to you in the future, refactor this.
	 */
	public static boolean modifiersMatch(int a, int b) {
		// Only modifier bits are compared. For example, a mouse-button bit in the event's
		// stateMask does not stop a match.
		return (a & SWT.MODIFIER_MASK) == (b & SWT.MODIFIER_MASK);
	}

	/** The same as setToolTipShortcut / bindToolTipShortcut / setMenuAccelerator, under the names the screens use. */
	public static void setToolTip(ToolItem toolItem, final String label, final ActionId command) {
		setToolTipShortcut(toolItem, label, command);
	}

	public static void setDetailedToolTip(ToolItem toolItem, final String label, final ActionId command,
			final String details) {
		bindToolTipShortcut(toolItem, label, command, details);
	}

	public static void bind(ToolItem toolItem, final String label, final ActionId command) {
		setToolTipShortcut(toolItem, label, command);
	}

	public static void bind(ToolItem toolItem, final String label, final ActionId command, final String suffix) {
		bindToolTipShortcut(toolItem, label, command, suffix);
	}

	public static void setAccelerator(final MenuItem menuItem, final ActionId command) {
		setMenuAccelerator(menuItem, command);
	}

	public static void bind(final MenuItem menuItem, final ActionId command) {
		setMenuAccelerator(menuItem, command);
	}

	/** The key that confirms an input (Enter). */
	public static int confirmKey() {
		return SWT.CR;
	}

	/** The default action's key (Enter, no modifiers). */
	public static KeyMatcher defaultShortcut() {
		return KeyCombination.ofKey(SWT.CR);
	}
}
