/*
 * Three-step dialog that adds a target collection: start (target), fields, and related collection,
 * all sharing one ForeignKeyModel. Navigation is decided by the page subclasses, which read this
 * wizard's package-private fields. canFinish depends on whether any existing references are
 * present. After the dialog finishes, the getters expose the model's values.
 */
package t3.eldanex.gui.migration.foreignkey;

import java.util.List;
import java.util.Map;

import t3.eldanex.gui.schema.CollectionInfo;
import t3.eldanex.gui.schema.ReschemaSource;
import app.utils.connman.Connection2;
import app.utils.document.Document2;
import t3.utils.gui.wizard.ExtendedWizard;

public class ForeignKeyWizard extends ExtendedWizard {
	/**
	 * Package-private so that the page subclasses can reach the model and the sibling pages for
	 * navigation.
	 */
	ForeignKeyModel model;
	
	ForeignKeySourcePage startPage;
	FieldSelectionPage fieldsPage;
	RelatedCollectionPage relatedPage;
	
	public ForeignKeyWizard(ReschemaSource lookup, Document2 dataSource, List existingRefs) {
		this.model = new ForeignKeyModel(lookup, dataSource, existingRefs);
	}
	
	@Override
	public void addPages() {
		// The pages must be created here before any navigation happens, since the page subclasses
		// return these fields from getNextPage and getPreviousPage.
		this.startPage = new ForeignKeyStartPage(this, this.model);
		this.addPage(this.startPage);
		
		this.fieldsPage = new FieldMappingPage(this, this.model);
		this.addPage(this.fieldsPage);
		
		this.relatedPage = new RelatedCollectionLastPage(this, this.model);
		this.addPage(this.relatedPage);
	}
	
	@Override
	public String getWindowTitle() {
		return "Add target collection";
	}
	
	@Override
	public boolean canFinish() {
		// If having 0 relations it is ok when fields page is complete.
		if (this.model.getExistingRefs().size() == 0) {
			// With zero references, Finish is offered only while the fields page is showing and at
			// least one field is not UNCHECKED. With one or more references, Finish waits for the
			// related page to be showing, and both that page and the fields page must be complete.
			return (getContainer().getCurrentPage() != null && getContainer().getCurrentPage().equals(this.fieldsPage)) && (this.fieldsPage.isPageComplete());
		} else {
			// If having relations, last page is ok when complete and fields
			// page is complete.
			
			return (getContainer().getCurrentPage() != null && getContainer().getCurrentPage().equals(this.relatedPage)) && (this.fieldsPage.isPageComplete() && this.relatedPage.isPageComplete());
		}
	}
	
	public Connection2 getTargetCollection() {
		return this.model.getTargetCollection();
	}
	
	public String getTargetDatabase() {
		return this.model.getTargetDatabase();
	}
	
	public String getTargetName() {
		return this.model.getTargetName();
	}
	
	public Map getFieldMap() {
		return this.model.getFieldMap();
	}
	
	public ForeignKeyType getType() {
		return this.model.getType();
	}
	
	public CollectionInfo getRelated() {
		return this.model.getRelated();
	}
	
	public boolean isTargetExisting() {
		return this.model.isTargetExisting();
	}
}
