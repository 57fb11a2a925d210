package t3.utils.shortcut;

import java.util.Objects;

import org.eclipse.jface.bindings.keys.SWTKeySupport;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.KeyEvent;

/**
 * Simple struct-like class for key combinations, e.g. Ctrl+A to select all in an SWT text field.
 * Immutable.
 *
 */
public class KeyCombination implements KeyMatcher {
	private final int stateMask, keyCode;

	/**
	 * Static factory method
	 *
	 * @see #KeyCombination(int,int)
	 */
	public static KeyCombination ofStateAndKey(int stateMask, int keyCode) {
		return new KeyCombination(stateMask, keyCode);
	}

	/**
	 * Static factory method for a key without modifiers
	 *
	 * @see #KeyCombination(int,int)
	 */
	public static KeyCombination ofKey(int keyCode) {
		return new KeyCombination(0, keyCode);
	}

	/**
	 * Static factory method that splits an accelerator into modifiers and key code
	 *
	 * @see #KeyCombination(int,int)
	 */
	public static KeyCombination ofAccelerator(int accelerator) {
		// The low bits hold the key and the high bits hold the modifiers. For example, SWT.CONTROL
		// | 'a' splits into stateMask SWT.CONTROL and keyCode 'a', which is then stored as 'A'.
		return ofStateAndKey(accelerator & SWT.MODIFIER_MASK, accelerator & ~SWT.MODIFIER_MASK);
	}

	/**
	 * Creates a key combination from the keys pressed in the given event
	 */
	public static KeyCombination fromEvent(KeyEvent event) {
		return ofAccelerator(SWTKeySupport.convertEventToUnmodifiedAccelerator(event));
	}

	/**
	 * <p>modifiers (stateMask) from SWT - SWT.CONTROL | SWT.ALT | SWT.SHIFT etc - and a key code.</p>
	 *
	 * <p>The keyCode can also handle key codes with accelerator modifiers (SWT.CONTROL) embedded, however it is highly
	 * recommended to keep accelerator modifiers (stateMask) and plain key codes (keyCode) separate to avoid confusion.</p>
	 */
	private KeyCombination(int stateMask, int keyCode) {
		// Anything outside SWT.MODIFIER_MASK is rejected. A key code passed as the stateMask would
		// otherwise be silently treated as modifiers.
		if ((stateMask & SWT.MODIFIER_MASK) != stateMask)
			throw new IllegalArgumentException("Invalid stateMask. Only modifiers are allowed as a stateMask. " +
					"Have you mixed up your arguments perhaps?");
		this.stateMask = stateMask;
		// Letters are upper-cased here, so 'a' and 'A' build equal combinations with the same hash
		// code.
		this.keyCode = ShortcutSupport.normalizeKeyCode(keyCode);
	}

	@Override
	public boolean matches(int keyCode, int stateMask) {
		// The incoming keyCode is compared as given. ShortcutTable normalizes it before calling
		// this, so direct callers must pass an upper-case letter.
		return this.keyCode == keyCode && ShortcutSupport.modifiersMatch(this.stateMask, stateMask);
	}

	public int getStateMask() {
		return stateMask;
	}

	public int getKeyCode() {
		return keyCode;
	}

	public int getAccelerator() {
		// The keyCode has no modifier bits (the constructor's check only covers stateMask), so
		// OR-ing the two rebuilds what ofAccelerator split.
		return stateMask | keyCode;
	}

	public String format() {
		return SWTKeySupport.getKeyFormatterForPlatform().format(SWTKeySupport.convertAcceleratorToKeyStroke(stateMask | keyCode));
	}

	public boolean hasKeyCode() {
		return keyCode != 0;
	}

	@Override
	public boolean equals(Object o) {
		if (this == o) return true;
		if (o == null || getClass() != o.getClass()) return false;
		KeyCombination that = (KeyCombination) o;
		return stateMask == that.stateMask && keyCode == that.keyCode;
	}

	@Override
	public int hashCode() {
		return Objects.hash(stateMask, keyCode);
	}

	@Override
	public String toString() {
		return format();
	}
}
