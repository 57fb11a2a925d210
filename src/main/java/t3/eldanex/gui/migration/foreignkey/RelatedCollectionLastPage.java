/*
 * Final page of the foreign key wizard: Next returns null, and Back always returns to the fields
 * page.
 */
package t3.eldanex.gui.migration.foreignkey;

import org.eclipse.jface.wizard.IWizardPage;

class RelatedCollectionLastPage extends RelatedCollectionPage {
	final ForeignKeyWizard wizard;
	
	RelatedCollectionLastPage(ForeignKeyWizard wizard, ForeignKeyModel model) {
		super(model);
		this.wizard = wizard;
	}
	
	@Override
	public IWizardPage getNextPage() {
		return null;
	}
	
	@Override
	public IWizardPage getPreviousPage() {
		return this.wizard.fieldsPage;
	}
}
