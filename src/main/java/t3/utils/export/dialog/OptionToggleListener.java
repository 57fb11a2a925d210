/*
 * On any selection, passes the check states of its two buttons to the controller's update, in
 * constructor order, and then runs the controller's change listener.
 */
package t3.utils.export.dialog;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.widgets.Button;

class OptionToggleListener extends SelectionAdapter {
	final Button firstButton;

	final Button secondButton;

	final ExportOptionsController owner;

	OptionToggleListener(ExportOptionsController owner, Button firstButton, Button secondButton) {
		this.owner = owner;
		this.firstButton = firstButton;
		this.secondButton = secondButton;
	}

	@Override
	public void widgetSelected(SelectionEvent e) {
		owner.update(firstButton.getSelection(), secondButton.getSelection());
		owner.changeListener.run();
	}
}
