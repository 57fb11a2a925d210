/*
 * Connects WizardFlow to the JFace wizard machinery. It registers every page wrapper, starts at
 * the head of the history, and allows finishing only when the current state resolves to a final
 * state.
 */
package t3.eldanex.gui.wizard;

import org.eclipse.jface.wizard.IWizardPage;

import t3.utils.gui.wizard.ExtendedWizard;

class WizardDialogAdapter extends ExtendedWizard {
	final WizardFlow wizard;

	WizardDialogAdapter(WizardFlow wizard) {
		this.wizard = wizard;
	}

	@Override
	public void addPages() {
		this.wizard.pageMap.values().forEach(this::addWizardPage);
	}

	@Override
	public IWizardPage getStartingPage() {
		// history.get(0) is the newest page. When the dialog opens, that is the start page chosen
		// by initStartPage.
		return this.wizard.pageMap.get(this.wizard.history.get(0));
	}

	@Override
	public String getWindowTitle() {
		return this.wizard.title;
	}

	@Override
	public boolean canFinish() {
		WizardState state = this.wizard.currentState();
		if (state == null) {
			return false;
		}

		if (!state.isFinalState()) {
			return false;
		}
		return true;
	}

	@Override
	public boolean performFinish() {
		WizardState state = this.wizard.currentState();
		if (state == null) {
			return false;
		}

		if (!state.isFinalState()) {
			return false;
		}
		// The result model is the current page's model object, which its controller then saves its
		// values into.
		this.wizard.resultState = (Enum) state;
		PageWrapper page = this.wizard.pageMap.get(this.wizard.history.get(0));
		this.wizard.resultModel = page.model;
		page.pageController.save(this.wizard.resultModel);
		return true;
	}
}
