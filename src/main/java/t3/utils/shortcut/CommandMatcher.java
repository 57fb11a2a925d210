/*
 * Turns a command into a key matcher that accepts a key when any of the command's key combinations
 * matches it.
 */
package t3.utils.shortcut;

class CommandMatcher implements KeyMatcher {
	private final ActionId command;

	CommandMatcher(ActionId command) {
		this.command = command;
	}

	@Override
	public boolean matches(int keyCode, int stateMask) {
		return command.getKeyCombinations().stream()
				.anyMatch(keyCombination -> keyCombination.matches(keyCode, stateMask));
	}

	@Override
	public String toString() {
		return command.name() + " (" + command.formatKeyCombinations() + ")";
	}
}
