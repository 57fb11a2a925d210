package t3.utils.shortcut;

import java.util.ArrayList;
import java.util.List;

/**
 * Holds a list of bindings which can be executed together with a target object or without
 *
 * @param <T> the type of the target objects (e.g. the widget the keys come from)
 */
public class ShortcutTable<T> {
	/**
	 * Bindings are kept in insertion order. When several match, the earliest one wins.
	 */
	final List bindings = new ArrayList<>();

	public ShortcutBuilder bind(KeyMatcher matcher) {
		return new ShortcutBuilder(this, matcher);
	}

	public ShortcutBuilder bindCombination(int stateMask, int keyCode) {
		return bind(KeyCombination.ofStateAndKey(stateMask, keyCode));
	}

	public ShortcutBuilder bindKey(int keyCode) {
		return bind(KeyCombination.ofKey(keyCode));
	}

	public ShortcutBuilder bindCommand(ActionId command) {
		return bind(new CommandMatcher(command));
	}

	/**
	 * Returns first matching binding
	 */
	private ShortcutBinding findBinding(int keyCode, int stateMask, T target) {
		// The incoming key code is normalized, so a lower-case letter from the event matches a
		// combination stored in upper case.
		return (ShortcutBinding) bindings.stream()
				.filter(b -> ((ShortcutBinding) b).matcher.matches(ShortcutSupport.normalizeKeyCode(keyCode),
						stateMask) && ((ShortcutBinding) b).isApplicable(target))
				.findFirst()
				.orElse(null);
	}

	public boolean hasBindingFor(int keyCode, int stateMask, T target) {
		return findBinding(keyCode, stateMask, target) != null;
	}

	/**
	 * A key is bound if there is a condition with this matcher that is currently applicable via passed keyCode and stateMask
	 */
	public boolean isBound(int keyCode, int stateMask) {
		return hasBindingFor(keyCode, stateMask, null);
	}

	public void removeBinding(ShortcutBinding binding) {
		bindings.remove(binding);
	}

	public boolean triggerFor(int keyCode, int stateMask, T target) {
		ShortcutBinding binding = findBinding(keyCode, stateMask, target);
		if (binding != null) {
			// Returns the action's result, which decides whether the key event is consumed. If
			// nothing matches, false is returned and the event is left untouched.
			return binding.action.run();
		}
		return false;
	}

	/**
	 * Run command for key with target=null
	 *
	 * @return whether key was consumed or not
	 */
	public boolean trigger(int keyCode, int stateMask) {
		return triggerFor(keyCode, stateMask, null);
	}

	/** The same as trigger: runs the command bound to the key; true when the key was consumed. */
	public boolean execute(int keyCode, int stateMask) {
		return trigger(keyCode, stateMask);
	}

	/** The same as bindCommand / bind. */
	public ShortcutBuilder forAction(ActionId command) {
		return bindCommand(command);
	}

	public ShortcutBuilder add(KeyMatcher matcher) {
		return bind(matcher);
	}

	/** The same as bind, for a condition on key code and state mask. */
	public ShortcutBuilder whenKeyMatches(KeyMatcher matcher) {
		return bind(matcher);
	}

	/** Runs the command bound to a key from a verify-key event; true when the key was consumed. */
	public boolean handleVerifyKey(int keyCode, int stateMask) {
		return trigger(keyCode, stateMask);
	}

	/**
	 * Whether a key of a traverse event (e.g. Tab, Ctrl+Enter) is bound: it then must not traverse, and its
	 * KeyDown, which follows, runs the command.
	 */
	public boolean handleTraverseKey(int keyCode, int stateMask) {
		return isBound(keyCode, stateMask);
	}
}
