package t3.export.dialog.listeners;

import org.eclipse.swt.events.KeyAdapter;
import org.eclipse.swt.events.KeyEvent;

/**
 * Key listener that forwards the pressed key to the panel's custom key handler.
 */
class OwnerKeyPressListener extends KeyAdapter {

	/** Panel that receives the key press event. */
	final InputPanel owner;

	/**
	 * Stores the panel instance that will be notified of the key events.
	 * @param panel panel that hosts the key-sensitive controls
	 */
	OwnerKeyPressListener(InputPanel panel) {
		// Keeps the panel, whose handler and focused input are read when a key is pressed.
		owner = panel;
	}//OwnerKeyPressListener()

	/**
	 * Forwards the key event to {@link InputPanel#handleKeyPress}.
	 * @param event key event describing the pressed key
	 */
	@Override
	public void keyPressed(KeyEvent event)
	{
		// The focused input is read at the moment of the key press, so the handler sees whichever
		// input currently has focus, possibly null.
		owner.handleKeyPress(event, owner.focusedInput);
	}//keyPressed()

}//class OwnerKeyPressListener
