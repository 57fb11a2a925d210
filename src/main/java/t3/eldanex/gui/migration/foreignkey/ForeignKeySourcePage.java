package t3.eldanex.gui.migration.foreignkey;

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
 * An ExtendedWizardPage instance used for choosing the target collection.
 * 
 */
public class ForeignKeySourcePage extends ExtendedWizardPage {
	/**
	 * Target picker for the foreign-key wizard; it rejects the lookup's own collection and any
	 * collection already referenced.
	 */
	private CollectionTree collectionTree;
	
	private ForeignKeyModel model;
	
	public ForeignKeySourcePage(ForeignKeyModel model) {
		super("Target Collection");
		
		this.setTitle("Select target collection");
		this.setDescription("Choose a target collection from the connection tree");
		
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
			// Assumes a non-null selection always carries a connection.
			uuid = ((SelectableItem) ts).getConnection().getId();
		}
		
		Connection2 cn = null;
		if (uuid != null) {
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
			if (this.model.getLookup().getConnectionId().equals(((SelectableItem) selected).getConnection().getId()) &&
				this.model.getLookup().getDatabaseName().equals(db) &&
				this.model.getLookup().getCollectionName().equals(name)) {
				this.showErrorMessage("The target collection cannot be the same as the source collection");
				this.model.setTargetName(null);
				this.getWizard().getContainer().updateButtons();
				return;
			}
			if (this.hasErrorMessage()) {
				this.clearErrorMessage();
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
		
		// Clearing the name first keeps the page incomplete when the selection holds no valid
		// collection.
		this.model.setTargetName(null);
		
		for (Object obj: selection.toList()) {
			// Folders are skipped; with a multi-selection, the last accepted item determines the
			// target.
			if (obj instanceof SelectableItem && obj instanceof CollectionItem) {
				CollectionItem ci = (CollectionItem)obj;
				if (!ci.isFolder()) {
					if (this.isSameAsSource(ci)) {
						this.showErrorMessage("The target collection cannot be the same as the source collection");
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
		
		this.getWizard().getContainer().updateButtons();
	}
	
	@Override
	public boolean isPageComplete() {
		// Besides the required fields, the target may not match any existing reference by
		// connection id, database and name.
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
	 * Checks whether the selected collection item is the same as the data source
	 * by checking against the lookup.
	 * 
	 * @param item The CollectionItem to compare against the lookup
	 * @return True if item is the source, false otherwise.
	 */
	private boolean isSameAsSource(CollectionItem item) {
		// Compares against the lookup's connection, database and collection; a null value in the
		// lookup would throw.
		return 
			this.model.getLookup().getConnectionId().equals(item.getConnection().getId()) &&
			this.model.getLookup().getDatabaseName().equals(item.getDatabase().getDatabaseName()) &&
			this.model.getLookup().getCollectionName().equals(item.getName());
	}
}
