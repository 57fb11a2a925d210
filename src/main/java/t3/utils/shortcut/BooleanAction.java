package t3.utils.shortcut;

@FunctionalInterface
public interface BooleanAction {
	/**
	 * <p>Returns true if and only if the handling of the key event is done now.</p>
	 *
	 * <p>You should only return true if you don't need any further handling, such as the default behavior of SWT
	 * widgets.</p>
	 *
	 * <p>Typically you will want to return true from your actions so the events are disabled in the GUI, however you
	 * may return false in case you need to do extra handling of some key events to allow default widget handling</p>
	 *
	 * @return see implementation
	 */
	boolean run();
}
