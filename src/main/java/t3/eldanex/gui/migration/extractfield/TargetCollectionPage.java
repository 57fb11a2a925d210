package t3.eldanex.gui.migration.extractfield;

import com.google.common.base.Strings;

import java.util.UUID;

import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Text;

import app.eldanex.gui.AppWindow;
import app.utils.ValueTriple;
import app.utils.connman.Connection2;
import t3.utils.swt.GridDataBuilder;
import t3.utils.swt.LayoutFactory;
import app.utils.gui.CollectionTree;
import t3.utils.gui.wizard.ExtendedWizardPage;
import app.utils.indextree.CollectionItem;
import app.utils.indextree.SelectableItem;

/**
 * An ExtendedWizardPage to select or create the target collection.
 *
 */
public class TargetCollectionPage extends ExtendedWizardPage {
	/**
	 * Lets the user pick a target collection for extract-field, rejecting any collection already
	 * present in the existing references.
	 */
	private CollectionTree collectionTree;
	private final ExtractFieldModel model;
	
	public TargetCollectionPage(ExtractFieldModel model) {
		super("Target Collection");
		
		this.setTitle("Choose target collection");
		this.setDescription("Select or create the migration target collection");
		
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
		contentComposite.setLayout(LayoutFactory.builder().margins(15, 15, 0, 0).spacing(-1, 5).build());
		contentComposite.setLayoutData(GridDataBuilder.grid().span(4, 4).grab(true, true).build());
		
		// Create collection tree.
		this.createCollectionTree(contentComposite);
		
		// Create database and collection name.
		this.createNameFields(contentComposite);		
	}
	
	/**
	 * Creates the Collection Tree widget.
	 * 
	 * @param parent
	 */
	private void createCollectionTree(Composite parent) {
		Composite treeComposite = new Composite(parent, SWT.NONE);
		treeComposite.setLayout(LayoutFactory.builder().margins(0, 0, 0, 0).build());
		treeComposite.setLayoutData(GridDataBuilder.fillGrid().grab(true, true).span(4, 4).build());
		
		// Get current tree selection. If there is any, and that selection is
		// connected, use its connection id to preselect it in the tree.
		Object ts = AppWindow.getInstance().getNavigator().getSelection().getFirstElement();
		UUID uuid = null;
		
		if (ts != null) {
			// Assumes a non-null selection always carries a connection; a selection without one
			// would throw here.
			uuid = ((SelectableItem) ts).getConnection().getId();
		}
		
		Connection2 cn = null;
		if (uuid != null) {
			// The connection is resolved again by id, so a stale selection yields null and the
			// tree opens with nothing preselected.
			cn = AppWindow.getInstance().getMongoDbApp().findConnection(uuid, false);
		}
		
		// Create the tree.
		this.collectionTree = new CollectionTree(treeComposite, false, this::onSelectionChanged, cn);
	}
	
	/**
	 * Creates the database and collection name fields, where a target that is not in the tree yet
	 * can be named; it goes to the connection selected in the tree.
	 *
	 * @param parent
	 */
	private void createNameFields(Composite parent) {
		Composite names = new Composite(parent, SWT.NONE);
		names.setLayout(new GridLayout(2, false));
		names.setLayoutData(new GridData(SWT.FILL, SWT.TOP, true, false));
		new Label(names, SWT.NONE).setText("Database:");
		Text database = new Text(names, SWT.BORDER);
		database.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));
		new Label(names, SWT.NONE).setText("Collection:");
		Text collection = new Text(names, SWT.BORDER);
		collection.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));
		ModifyListener listener = e -> {
			String db = database.getText().trim();
			String name = collection.getText().trim();
			Object selected = this.collectionTree.getViewer().getStructuredSelection().getFirstElement();
			if (db.isEmpty() || name.isEmpty() || !(selected instanceof SelectableItem)) {
				return;
			}
			this.model.setTargetCollection(((SelectableItem) selected).getConnection());
			this.model.setTargetDatabase(db);
			this.model.setTargetName(name);
			this.model.setTargetExisting(this.collectionTree.getViewer().getCheckedPaths().contains(db + "." + name));
			this.getWizard().getContainer().updateButtons();
		};
		database.addModifyListener(listener);
		collection.addModifyListener(listener);
	}
	
	private void onSelectionChanged(IStructuredSelection selection) {
		if(this.hasErrorMessage()) {
			this.clearErrorMessage();
		}
		
		// The name is cleared first, so an empty or fully rejected selection leaves the page
		// incomplete, even though the collection and database from an earlier selection are kept.
		this.model.setTargetName(null);
		
		for (Object obj: selection.toList()) {
			// Folders and other item types are ignored; with several items selected, the last
			// accepted one wins.
			if (obj instanceof SelectableItem && obj instanceof CollectionItem) {
				CollectionItem ci = (CollectionItem)obj;
				if (!ci.isFolder()) {
					if (this.isSameAsTarget(ci)) {
						this.showErrorMessage("The collection cannot be the same as the target collection");
						continue;
					}
					
					this.model.setTargetCollection(ci.getConnection());
					this.model.setTargetDatabase(ci.getDatabase().getDatabaseName());
					this.model.setTargetName(ci.getName());
					
					// Check if the selected item is within the checked list
					// of items, meaning it exists!
					this.model.setTargetExisting(this.collectionTree.getViewer().getCheckedPaths().contains(ci.getDatabase().getDatabaseName() + "." + ci.getName()));
				}
			}
			
		}
		
		// Buttons are refreshed after every change so that canFinish and isPageComplete are
		// evaluated again.
		this.getWizard().getContainer().updateButtons();
	}
	
	@Override
	public boolean isPageComplete() {
		// Complete only when collection, database and name are all set and the triple does not
		// match any existing reference; a null connection id in a reference would throw here.
		return this.model.getTargetCollection() != null && 
			(!Strings.isNullOrEmpty(this.model.getTargetDatabase())) && (!Strings.isNullOrEmpty(this.model.getTargetName())) &&
			this.model.getExistingRefs().stream().noneMatch(item -> 
				item.getConnectionId().equals(this.model.getTargetCollection().getId()) &&
				item.getDatabaseName().equals(this.model.getTargetDatabase()) &&
				item.getCollectionName().equals(this.model.getTargetName())
			);
	}
	
	@Override
	public void refresh() {
		this.collectionTree.refresh();
	}
	
	/**
	 * Checks whether the selected collection item matches one of the
	 * existing collection references.
	 * 
	 * @param item The CollectionItem to compare against the collection references
	 * @return True if item matches a reference, false otherwise.
	 */
	private boolean isSameAsTarget(CollectionItem item) {
		// Compares by connection id, database and collection name; all three must match.
		return this.model.getExistingRefs().stream().anyMatch(ref ->
			ref.getConnectionId().equals(item.getConnection().getId()) &&
			ref.getDatabaseName().equals(item.getDatabaseName()) &&
			ref.getCollectionName().equals(item.getName()));
	}
}
