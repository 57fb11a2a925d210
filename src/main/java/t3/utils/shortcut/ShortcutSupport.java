package t3.utils.shortcut;

import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.StyledText;
import org.eclipse.swt.events.KeyEvent;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.MenuItem;
import org.eclipse.swt.widgets.Spinner;
import org.eclipse.swt.widgets.Text;
import org.eclipse.swt.widgets.ToolItem;

import app.utils.gui.ContextMenuItem;
import t3.utils.keys.KeyMatchers;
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

	/** The same, for an item acting in the control: its key runs it while the focus is in that control. */
	public static void setMenuAccelerator(final MenuItem menuItem, final ActionId command, final Control part) {
		setMenuAccelerator(menuItem, command);
		menuItem.setData(PART, part);
	}

	/** Item data: the control an item acts in; display data: the keys of menu bars are run. */
	private static final String PART = "shortcutPart";

	/**
	 * Runs the keys of menu bars when pressed (ContextMenuItem keeps them from GTK, whose accelerators come
	 * before the focused control): the first item of the key that its menu's Show listeners leave enabled,
	 * of those acting in a control that holds the focus, else of those acting in none. A text control keeps
	 * the keys that edit it.
	 */
	public static void runMenuKeys(Display display) {
		if (display.getData(PART) != null) {
			return;
		}
		display.setData(PART, Boolean.TRUE);
		int[] ran = {0, 0}; // the time and key of the last press that ran an item
		display.addFilter(SWT.KeyDown, e -> {
			Menu bar = e.widget instanceof Control ? ((Control) e.widget).getShell().getMenuBar() : null;
			boolean text = e.widget instanceof Text || e.widget instanceof StyledText || e.widget instanceof Combo
					|| e.widget instanceof Spinner;
			if (!e.doit || bar == null || text && (KeyMatchers.plainCharMatcher().matches(e.keyCode, e.stateMask)
					|| modifiersMatch(e.stateMask, SWT.MOD1) && "ACVXZ".indexOf(normalizeKeyCode(e.keyCode)) >= 0)) {
				return;
			}
			int key = KeyCombination.fromEvent(new KeyEvent(e)).getAccelerator();
			// WebKit hands a press that the page leaves back to the Browser, as a copy (same time): it runs once
			if (e.time != 0 && e.time == ran[0] && key == ran[1]) {
				e.doit = false;
				return;
			}
			e.doit = !runMenuKey(bar, key, (Control) e.widget) && !runMenuKey(bar, key, null);
			if (!e.doit) {
				ran[0] = e.time;
				ran[1] = key;
			}
		});
	}

	private static boolean runMenuKey(Menu menu, int key, Control focus) {
		for (MenuItem item : menu.getItems()) {
			if (!item.isDisposed() && item.getMenu() != null && runMenuKey(item.getMenu(), key, focus)) {
				return true;
			}
			if (!item.isDisposed() && item.getAccelerator() == key && actsIn(item.getData(PART), focus)) {
				menu.notifyListeners(SWT.Show, new Event());
				if (!item.isDisposed() && item.isEnabled()) {
					item.notifyListeners(SWT.Selection, new Event());
					return true;
				}
			}
		}
		return false;
	}

	/** Whether the part holds the focus; without a focus, whether there is no part. */
	private static boolean actsIn(Object part, Control focus) {
		for (Control control = focus; control != null; control = control.getParent()) {
			if (control == part) {
				return true;
			}
		}
		return focus == part;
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
