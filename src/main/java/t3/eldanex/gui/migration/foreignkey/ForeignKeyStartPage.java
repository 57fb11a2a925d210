/*
 * First page of the foreign key wizard; Next always leads to the wizard's fields page.
 */
package t3.eldanex.gui.migration.foreignkey;

import org.eclipse.jface.wizard.IWizardPage;

class ForeignKeyStartPage extends ForeignKeySourcePage {
	final ForeignKeyWizard wizard;
	
	ForeignKeyStartPage(ForeignKeyWizard wizard, ForeignKeyModel model) {
		super(model);
		this.wizard = wizard;
	}
	
	@Override
	public IWizardPage getNextPage() {
		return this.wizard.fieldsPage;
	}
}
