/*
 * Adapts SWT focus events to a FocusLostHandler: every focus-lost event calls the owner's
 * focusLost() and discards the event details.
 */
package t3.utils.docsview.editor;

import org.eclipse.swt.events.FocusAdapter;
import org.eclipse.swt.events.FocusEvent;

class FocusLostListener extends FocusAdapter {
	final FocusLostHandler owner;

	FocusLostListener(FocusLostHandler owner) {
		this.owner = owner;
	}

	@Override
	public void focusLost(FocusEvent e) {
		owner.focusLost();
	}

}
