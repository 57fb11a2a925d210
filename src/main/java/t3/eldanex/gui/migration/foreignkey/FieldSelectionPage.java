/*
 * Shows a FieldMappingTree over the model's data source document. Each time the tree reports a
 * change, its callback stores the new field map in the model and asks the container to re-evaluate
 * its buttons. Completeness is then read back from that map, so the tree, the model and the
 * Finish/Next state stay in step.
 */
package t3.eldanex.gui.migration.foreignkey;

import java.util.Map;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;

import t3.eldanex.gui.schema.CheckState;
import t3.utils.swt.GridDataBuilder;
import t3.utils.swt.LayoutFactory;
import t3.utils.gui.wizard.ExtendedWizardPage;

/**
 * An ExtendedWizardPage instance responsible for choosing which fields
 * will be added to the output collection.
 *
 */
public class FieldSelectionPage extends ExtendedWizardPage {
	/**
	 * Shared with the other wizard pages; the field map written here is what
	 * ForeignKeyWizard.getFieldMap returns.
	 */
	private ForeignKeyModel model;
	
	/**
	 * Assigned only in createPageContent, so refresh needs the page content to have been created
	 * first.
	 */
	private t3.eldanex.gui.schema.migration.FieldMappingTree fieldTree;
	
	protected FieldSelectionPage(ForeignKeyModel model) {
		super("Add target collection");
		
		this.setTitle("Select fields to add");
		this.setDescription("The chosen fields will be available for editing in the Reschema target. Missing fields can be added at a later stage.");
		
		this.model = model;
	}
	
	@Override
	protected void createPageContent(Composite parent) {
		// Clear shell margins.
		getShell().setLayout(LayoutFactory.builder().margins(0, 0).build());
		
		// Set layout and margins for parent widget.
		parent.setLayout(LayoutFactory.builder().margins(0, 0).build());
		
		// Create page header with icon.
		this.createHeader(parent, this.getTitle(), this.getDescription());
		
		// Create content.
		Composite contentComposite = new Composite(parent, SWT.NONE);		
		contentComposite.setLayout(LayoutFactory.builder().margins(15, 15, 0, 6).spacing(-1, 15).build());
		contentComposite.setLayoutData(GridDataBuilder.grid().span(4, 4).grab(true, true).build());
		
		// The callback replaces the model's map with the tree's map rather than merging the two.
		// updateButtons then re-runs isPageComplete and canFinish.
		this.fieldTree = new t3.eldanex.gui.schema.migration.FieldMappingTree(contentComposite, this.model.getDataSource(), (Map fieldMap) -> {
			this.model.setFieldMap(fieldMap);
			this.getWizard().getContainer().updateButtons();
		});		
	}
	
	@Override
	public void refresh() {
		this.fieldTree.refresh();
	}
	
	@Override
	public boolean isPageComplete() {
		// allMatch on an empty map returns true, so an empty map leaves the page incomplete. For
		// example, {a: UNCHECKED, b: UNCHECKED} is incomplete, while {a: UNCHECKED, b: CHECKED} is
		// complete.
		return !this.model.getFieldMap().values().stream().allMatch(v -> v.equals(CheckState.UNCHECKED));
	}
}
