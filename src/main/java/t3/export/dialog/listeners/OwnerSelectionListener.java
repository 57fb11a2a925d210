package t3.export.dialog.listeners;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

/**
 * Selection listener that invokes {@link InputPanel#applySelection()} when a selection event arrives.
 */
class OwnerSelectionListener extends SelectionAdapter {

	/** Panel whose {@code applySelection()} method should be executed. */
	final InputPanel owner;

	/**
	 * Captures the panel instance that will be notified when the listener fires.
	 * @param panel panel to notify
	 */
	OwnerSelectionListener(InputPanel panel) {
		// Keeps the panel so each selection event can call its applySelection method.
		owner = panel;
	}//OwnerSelectionListener()

	/**
	 * Delegates to {@link InputPanel#applySelection()} so the panel state updates after a selection.
	 * @param event selection event describing the action taken by the user
	 */
	@Override
	public void widgetSelected(SelectionEvent event)
	{
		// Every selection event applies the selection, whatever the event detail, so repeated
		// events apply it again.
		owner.applySelection();
	}//widgetSelected()

}//class OwnerSelectionListener
