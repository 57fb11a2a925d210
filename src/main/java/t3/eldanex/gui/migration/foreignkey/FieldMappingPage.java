/*
 * Field-choice step of the foreign key wizard. Back always returns to the start page. Next leads
 * to the related-collection page only when there are existing references; otherwise this page is
 * the last one.
 */
package t3.eldanex.gui.migration.foreignkey;

import org.eclipse.jface.wizard.IWizardPage;

class FieldMappingPage extends FieldSelectionPage {
	final ForeignKeyWizard wizard;
	
	FieldMappingPage(ForeignKeyWizard wizard, ForeignKeyModel model) {
		super(model);
		this.wizard = wizard;
	}
	
	@Override
	public IWizardPage getNextPage() {
		// A null return makes this the final page when there are no references to relate to, which
		// matches the zero-references branch of ForeignKeyWizard.canFinish.
		if (this.wizard.model.getExistingRefs().size() == 0) {
			return null;
		}
		
		return this.wizard.relatedPage;
	}
	
	@Override
	public IWizardPage getPreviousPage() {
		return this.wizard.startPage;
	}
}
