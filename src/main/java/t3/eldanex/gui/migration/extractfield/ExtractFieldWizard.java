/*
 * Extract-field dialog with a single target-collection page over a shared ExtractFieldModel. The
 * page writes the user's target into the model, and canFinish asks the page whether it is
 * complete. After the dialog closes, callers read the result through the getters, which delegate
 * to the model.
 */
package t3.eldanex.gui.migration.extractfield;

import java.util.List;

import t3.eldanex.gui.schema.CollectionInfo;
import app.utils.connman.Connection2;
import app.utils.document.Document2;
import t3.utils.gui.wizard.ExtendedWizard;

public class ExtractFieldWizard extends ExtendedWizard {
	private ExtractFieldModel model;
	private TargetCollectionPage targetPage;
	
	/**
	 * The raw list is passed to the model as a list of CollectionInfo. Its elements must be
	 * CollectionInfo, because the page reads their connection id, database and collection name.
	 */
	public ExtractFieldWizard(Document2 source, List existingRefs, CollectionInfo related) {
		this.model = new ExtractFieldModel(source, existingRefs, related);
		this.setWindowTitle("Extract field");
	}

	@Override
	public void addPages() {
		this.targetPage = new ExtractFieldTargetPage(this,this.model);
		this.addPage(this.targetPage);
	}
	
	/**
	 * getCurrentPage is null until the container shows a page, so Finish stays off until then.
	 */
	@Override
	public boolean canFinish() {
		// Ok when target page is complete.
		return (getContainer().getCurrentPage() != null) && (this.targetPage.isPageComplete());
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
	
	public CollectionInfo getRelated() {
		return this.model.getRelated();
	}
	
	public boolean isTargetExisting() {
		return this.model.isTargetExisting();
	}
}
