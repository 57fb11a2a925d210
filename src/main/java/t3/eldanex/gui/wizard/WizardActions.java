/*
 * Forwards page callbacks to the WizardFlow and its dialog. When the current state resolves to a
 * final state, next finishes the wizard instead of advancing.
 */
package t3.eldanex.gui.wizard;

class WizardActions implements WizardCallbacks {
	final WizardFlow wizard;

	WizardActions(WizardFlow wizard) {
		this.wizard = wizard;
	}

	@Override
	public void refresh() {
		this.wizard.refresh();
	}

	@Override
	public void next() {
		if (this.wizard.currentState() != null && this.wizard.currentState().isFinalState()) {
			this.wizard.dialog.finish();
		} else {
			this.wizard.dialog.next();
		}
	}

	@Override
	public void cancel() {
		this.wizard.dialog.cancel();
	}
}
