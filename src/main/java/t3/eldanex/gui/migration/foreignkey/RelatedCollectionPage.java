/*
 * Lets the user relate the new collection to one of the existing references, or to none. The table
 * lists a placeholder row followed by every existing reference. Selecting a row stores it in the
 * model as the related collection, with null stored for the placeholder, and refreshes the
 * buttons. The placeholder is preselected, so the page is complete as soon as it is built.
 */
package t3.eldanex.gui.migration.foreignkey;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.jface.layout.TableColumnLayout;
import org.eclipse.jface.viewers.ArrayContentProvider;
import org.eclipse.jface.viewers.ColumnWeightData;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.jface.viewers.TableViewerColumn;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Table;

import t3.eldanex.gui.schema.CollectionInfo;
import app.utils.AppInfo;
import t3.utils.swt.GridDataBuilder;
import t3.utils.swt.LayoutFactory;
import t3.utils.swt.WidgetFactory;
import t3.utils.gui.wizard.ExtendedWizardPage;

/**
 * An ExtendedWizardPage instance that is responsible for selecting an
 * existing relation from the existing references or selecting none. 
 */
public class RelatedCollectionPage extends ExtendedWizardPage {
	/**
	 * The shared wizard model; the selection listener writes its related collection.
	 */
	private ForeignKeyModel model;
	
	/**
	 * Created in createRelatedTable; isPageComplete reads its selection, so the page content must
	 * exist before that check runs.
	 */
	private TableViewer viewer;
	
	public RelatedCollectionPage(ForeignKeyModel model) {
		// This string is the page name; the visible heading comes from setTitle.
		super("title");
		
		this.setTitle("Select related collection");
		this.setDescription(AppInfo.getProductName() + " will create a foreign key to link the source and the related collection");
		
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
		
		// Create related collection table.
		this.createRelatedTable(contentComposite);
	}
	
	/**
	 * Builds the label and the one-column table, fills the table with the placeholder row and the
	 * references, wires the selection listener, and preselects the placeholder.
	 */
	private void createRelatedTable(Composite parent) {
		// Composite to hold entry widgets.
		Composite entryComposite = new Composite(parent, SWT.NONE);
		entryComposite.setLayout(LayoutFactory.builder()
			.margins(0, 0)
			.columns(2).margins(0, 0, 0, 0)
			.build());
		entryComposite.setLayoutData(GridDataBuilder.fillGrid().grab(true, true).span(4, 4).build());
		
		// Add label.
		Label relatedLabel = new Label(entryComposite, SWT.NONE);
		relatedLabel.setText("Related collection:");
		relatedLabel.setLayoutData(GridDataBuilder.grid().span(4, SWT.TOP).build());
		
		// The table gets its own parent composite because a TableColumnLayout must be the layout
		// of a composite that holds only the table.
		Composite tableComposite = new Composite(entryComposite, SWT.NONE);
		
		// Create table widget.
		Table table = WidgetFactory.TABLE.create(tableComposite);
		table.setHeaderVisible(false);
		
		this.viewer = new TableViewer(table);
		
		// Create column(s)
		TableViewerColumn nameColumn = new TableViewerColumn(this.viewer, SWT.LEFT);
		
		// Set up content provider and label provider
		this.viewer.setContentProvider(new ArrayContentProvider());
		nameColumn.setLabelProvider(new RelatedCollectionLabelProvider(this));
		
		// Add column layout.
		TableColumnLayout layout = new TableColumnLayout();
		// A weight of 1 on the only column makes it take the full width, with a minimum width of
		// 40 pixels.
		layout.setColumnData(nameColumn.getColumn(), new ColumnWeightData(1, 40));
		
		tableComposite.setLayout(layout);
		tableComposite.setLayoutData(GridDataBuilder.grid().grab(true, true).span(4, 4).build());
		
		// Set up input and selection listener.
		List existingRefs = this.model.getExistingRefs();
		List elements = new ArrayList();
		// The placeholder is recognised by identity in the listener. The label provider shows
		// "None" for any row whose connection id is null.
		CollectionInfo none = new CollectionInfo(null, null, null);
		
		// Adding the placeholder first makes "None" the top row.
		elements.add(none);
		elements.addAll(existingRefs);
		
		viewer.setInput(elements);	
		
		viewer.addSelectionChangedListener(event -> {
			CollectionInfo ci = (CollectionInfo)this.viewer.getStructuredSelection().getFirstElement();
			// The reference comparison means that only this exact placeholder object maps to null;
			// any real reference is stored as it is.
			if (ci == none) {
				this.model.setRelated(null);
			} else {
				this.model.setRelated(ci);
			}
			
			this.getWizard().getContainer().updateButtons();
		});
		
		// Setting the selection fires the listener, which sets related to null and refreshes the
		// buttons. The selection is then non-empty, so isPageComplete is true from the start.
		this.viewer.setSelection(new StructuredSelection(none));
	}
	
	@Override
	public boolean isPageComplete() {
		// Any selected row counts as complete, including the "None" row.
		return !this.viewer.getStructuredSelection().isEmpty();
	}
}
