package t3.utils.shortcut;

/**
 * Interface for matching key events to command bindings. This is to abstract away whether a command is bound to
 * a key combination (e.g. Ctrl+A) or plain key input (e.g. a character that's received via
 * {@link org.eclipse.swt.custom.VerifyKeyListener}).
 */
@FunctionalInterface
public interface KeyMatcher {
	/**
	 * Returns whether the event is matched by this matcher
	 *
	 * @param keyCode key code (one of SWT.* or char)
	 * @param stateMask state mask (see {@link KeyCombination#KeyCombination(int, int)})
	 * @return matching or not
	 */
	boolean matches(int keyCode, int stateMask);
}
