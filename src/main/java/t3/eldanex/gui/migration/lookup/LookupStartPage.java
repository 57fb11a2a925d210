/*
 * First page of the lookup migration flow, built around a WizardPanel. Back is disabled because
 * getPreviousPage returns null. Next goes to whatever the wizard's nextPage field holds at the
 * time of the call.
 */
package t3.eldanex.gui.migration.lookup;

import org.eclipse.jface.wizard.IWizardPage;

class LookupStartPage extends PanelWizardPage {
	final MigrationWizard wizard;
	
	LookupStartPage(MigrationWizard wizard, WizardPanel panel) {
		super(panel);
		
		this.wizard = wizard;
	}
	
	@Override
	public IWizardPage getNextPage() {
		return this.wizard.nextPage;
	}

	@Override
	public IWizardPage getPreviousPage() {
		return null;
	}
}
