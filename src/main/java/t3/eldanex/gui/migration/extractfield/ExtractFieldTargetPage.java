/*
 * The only page of the extract-field wizard; getNextPage returns null, so this page is the last
 * one and Next stays disabled.
 */
package t3.eldanex.gui.migration.extractfield;

import org.eclipse.jface.wizard.IWizardPage;

class ExtractFieldTargetPage extends TargetCollectionPage {
	final ExtractFieldWizard wizard;
	
	ExtractFieldTargetPage(ExtractFieldWizard wizard, ExtractFieldModel model) {
		super(model);
		this.wizard = wizard;
	}
	
	@Override
	public IWizardPage getNextPage() {
		return null;
	}
}
