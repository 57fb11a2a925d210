/*
 * Builds a modal dialog in which the user picks a target node from a connection tree for a
 * bookmark, then hands that choice to a subclass. createDialogArea builds the header and the
 * ConnectionTreePanel, and create then initializes the tree and tries to preselect the node named
 * by initialSelection. Each single-item selection updates selectedNode and the OK button through
 * onSelectionChanged. Pressing OK, or opening a tree item while exactly one is selected, runs
 * confirm, which checks the selection against the rules for mode and calls one of the abstract
 * execute methods. Subclasses supply the button label, the response to an invalid selection and
 * the four actions.
 */
package t3.eldanex.gui.dialogs;

import java.util.Objects;
import java.util.Optional;
import java.util.concurrent.TimeUnit;

import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.CLabel;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.pmw.tinylog.Logger;

import app.eldanex.gui.AppWindow;
import app.eldanex.gui.ConnectionTreePanel;
import app.resource.ResourceType;
import app.utils.OperatingSystem;
import app.utils.gui.FontFactory;
import app.utils.gui.ThemeFont;
import app.utils.indextree.CollectionItem;
import app.utils.indextree.ServerNode;
import t3.utils.tree.IndexTreeViewer;
import app.utils.indextree.SelectableItem;
import app.utils.indextree.ViewNode;
import app.utils.indextree.DatabaseNode;
import t3.eldanex.gui.aggregation.AggregationBookmark;
import t3.eldanex.gui.aggregation.bookmarks.AggregationBookmarkReader;
import t3.eldanex.gui.bookmarks.Bookmark;
import t3.eldanex.gui.intellishell.ScriptBookmark;
import t3.eldanex.gui.migration.lookup.fields.NavigatorConnectionSource;
import t3.eldanex.gui.migration.TargetLocation;
import t3.utils.swt.GridDataBuilder;
import t3.utils.swt.LayoutFactory;
import t3.utils.swt.UiThread;
import t3.utils.gui.dialogs.ModalDialog;
import t3.utils.indextree.nodes.FolderNode;

public abstract class AbstractTargetDialog extends ModalDialog {

    /**
     * Node from the last single-item selection in the tree; null until then, and set to null when
     * that single item is not a SelectableItem. Empty or multi-item selections leave it unchanged.
     */
    private SelectableItem selectedNode;

    /**
     * Supplies the provider that ConnectionTreePanel is given for its connections.
     */
    private final NavigatorConnectionSource connectionSource = new NavigatorConnectionSource();
    protected final AppWindow appWindow = AppWindow.getInstance();

    /**
     * Bookmark being targeted; may be null, in which case create installs no expand or
     * double-click listeners.
     */
    protected final Bookmark target;
    /**
     * Decides which nodes canConfirm accepts, which execute method confirm calls, and which header
     * texts are shown.
     */
    protected final ResourceType mode;
    protected ConnectionTreePanel treeViewer;

    /**
     * Location to preselect when the dialog opens; null skips the search in create.
     */
    private final TargetLocation initialSelection;

    /**
     * Only stores the arguments; no widgets exist until the dialog is created.
     */
    public AbstractTargetDialog(Shell shell, String title, boolean resizable,
            ResourceType mode, Bookmark target, TargetLocation initialSelection) {
        super(shell, title, resizable );
        this.mode = mode;
        this.target = target;
        this.initialSelection  = initialSelection;
    }

    @Override
    public void create() {
        super.create();
        // treeViewer is assigned only in createDialogArea, so this line depends on super.create
        // having built the dialog area first; otherwise it is still null.
        treeViewer.initialize();
        var tree = treeViewer.getViewer();

        Optional<Object> selectedObject = Optional.empty();
        if (initialSelection != null) {
            // Only elements the tree reports as expanded are searched, so a matching server that
            // is collapsed is not found and nothing is preselected.
            for (var item : tree.getExpandedElements()) {
                if (item instanceof ServerNode) {
                    var db = (ServerNode) item;
                    if (Objects.equals(db.getConnection().getName(), initialSelection.getConnectionName())) {
                        var collection = db.getCollections().stream().filter(node -> node.getName().equals(initialSelection.getDatabaseName())).findFirst();
                        if (collection.isPresent()) {
                            if (!collection.get().isLoaded()) {
                                try {
                                    // Waits at most five seconds for the load; a timeout or any
                                    // other failure is swallowed and the search goes on with
                                    // whatever items are already loaded.
                                    db.getConnection().loadCollection(collection.get().getName(), true).get(5, TimeUnit.SECONDS);
                                }
                                catch (Exception ignore) { }
                            }
                            // Scripts may target the database itself, so it is selected; other
                            // modes only expand it so a collection inside can be chosen.
                            if (mode == ResourceType.SCRIPT)
                                tree.setSelection(new StructuredSelection(collection.get()));
                            else
                                tree.setExpandedState(collection.get(), true);

                            // A collection name with no match leaves selectedObject empty, which
                            // falls through to installing the listeners below.
                            selectedObject = collection.get().getItems().stream().filter(item2 -> item2.getName().equals(initialSelection.getCollectionName())).findFirst().map(v -> v);
                        }
                        // only the first matching connection is considered
                        break;
                    }
                }
            }
        }
        // Listeners are installed only when nothing was preselected: a match is simply selected,
        // and with no match and no target the dialog opens without extra listeners.
        if ( selectedObject.isEmpty() ) {
            if ( null == target )
                return;
            tree.addTreeListener( new TreeExpandListener( this )  );
            // A double-click only tries to select a saved item inside the clicked node, and that
            // work is deferred through UiThread.runAsync instead of running inside the listener.
            tree.addDoubleClickListener( event -> {
                IStructuredSelection selection = (IStructuredSelection) event.getSelection();
                if ( null != selection && !selection.isEmpty() )
                    UiThread.runAsync( treeViewer.getViewer(), ()-> selectItem( selection.getFirstElement() ) );
            });
        } else {
            tree.setSelection( new StructuredSelection(selectedObject.get() ) );
        }
    }

    /**
     * Acts only when a DatabaseNode is clicked while the target is an AggregationBookmark: the
     * item name is read from the bookmark's string form, the node is loaded if needed (waiting up
     * to five seconds), and the first child with an equal name is selected. Any exception from
     * reading or selecting leaves the selection unchanged.
     */
    final void selectItem(Object item) {
        final IndexTreeViewer viewer = treeViewer.getViewer();
        if ( item instanceof DatabaseNode jc && target instanceof AggregationBookmark ab ) {
            try {
                var reader = new AggregationBookmarkReader( ab.toString() ).read();
                if (!jc.isLoaded()) {
                    try {
                        jc.getDatabase().getConnection().loadCollection(jc.getName(), true).get(5, TimeUnit.SECONDS);
                    }
                    catch (Exception ignore) { }
                }

                var itemName = reader.getItemName();
                // Objects.equals lets a null item name match a child whose name is also null.
                jc.getItems().stream()
                    .filter( b -> Objects.equals( b.getName(), itemName ) )
                    .findFirst()
                    .ifPresent(bookmark -> viewer.setSelection(new StructuredSelection(bookmark)));
            } catch ( Exception e ) { }
        }

    }

    /**
     * Zero-margin row that fills the width but not the height; it is passed to ConnectionTreePanel
     * as its last argument.
     */
    private Composite createWrapper(Composite parent) {
        var wrapper = new Composite(parent, SWT.NONE );
        wrapper.setLayout( LayoutFactory.gridLayout().margins( 0, 0).build() );
        wrapper.setLayoutData( GridDataBuilder.fillGrid().align(SWT.FILL, SWT.CENTER).grab(true,false).build() );
        return wrapper;
    }

    @Override
    protected Control createDialogArea(Composite parent) {
        var composite = ( Composite ) super.createDialogArea( parent );
        composite.setLayout(LayoutFactory.gridLayout().margins( 0, 0 ).spacing(0,0).build() );
        // The description names ScriptBookmark's type label in SCRIPT mode and Bookmark's type
        // label in every other mode.
        createHeader( composite, "Choose the target connection", String.format( "Please choose the target for the selected %s.", mode == ResourceType.SCRIPT ? ScriptBookmark.getTypeLabel() : Bookmark.getTypeLabel() ));

        var treePanel = new Composite( composite, SWT.NONE );
        treePanel.setLayout( LayoutFactory.gridLayout().spacing(5,5).margins(10,10).build() );
        treePanel.setLayoutData( GridDataBuilder.fillGrid().align(SWT.FILL, SWT.FILL).grab(true,true).build() );
        var wrapper = createWrapper( treePanel );

        // The tree's connection comes from the NavigatorConnectionSource.
        this.treeViewer = new ConnectionTreePanel(treePanel,
                        false,
                        12, // tree feature flags
                        this::onSelectionChanged,
                        connectionSource.getProvider(),
                        wrapper);

        // Opening an item confirms directly, bypassing the OK button's enabled state, which is why
        // confirm repeats the canConfirm check.
        treeViewer.getViewer().addOpenListener( event -> {
            // confirm only when exactly one item is selected
            var selection = ( IStructuredSelection ) treeViewer.getViewer().getSelection();
            if ( selection.size() != 1 )
                return;
            confirm();
        });

        return treePanel;
    }

    /**
     * Builds a two-level header: an outer zero-margin composite with its own padding, and an inner
     * one holding a title label and a description CLabel in the dialog title fonts.
     */
    protected Control createHeader(Composite composite, String title, String description ) {
        // outer composite for the header
        var header = new Composite(composite, SWT.NONE);
        header.setLayout(LayoutFactory.gridLayout().numColumns( 1 ).margins(0, 0 ).padding(0,0,0,9).spacing(0,0).build());
        header.setLayoutData(GridDataBuilder.newGrid().align(SWT.FILL, SWT.FILL).grab(true, false).build());

        // inner composite with header info
        var composite2 = new Composite(header, SWT.NONE);
        composite2.setLayout(LayoutFactory.gridLayout().numColumns(1).padding(14, 14, 16, 15).spacing(0, 3).build());
        composite2.setLayoutData(GridDataBuilder.newGrid().align(SWT.FILL, SWT.FILL).grab(true, false).build());

        // header title
        var titleLabel = new Label(composite2, SWT.LEFT);
        titleLabel.setFont(FontFactory.getFont(ThemeFont.DIALOG_TITLE_MAIN_FONT, Display.getDefault()));
        titleLabel.setText(title);
        titleLabel.setLayoutData(GridDataBuilder.newGrid().grab(true, false).build());

        // header description
        var descriptionLabel = new CLabel(composite2, SWT.NONE);
        descriptionLabel.setFont(FontFactory.getFont(ThemeFont.DIALOG_TITLE_DESCRIPTION_FONT, Display.getDefault()));
        descriptionLabel.setText(description);
        descriptionLabel.setLayoutData(GridDataBuilder.newGrid().grab(true, false).build());

        UiThread.fitToContent( header );


        // The text set here replaces the title argument, so the label always shows a prompt chosen
        // by mode.
        if ( mode == ResourceType.SCRIPT )
            titleLabel.setText("Please select a server, database, collection, or view");
        else if ( mode == ResourceType.SQL_QUERY )
            titleLabel.setText("Please select a database, collection, or view");
        else 
            titleLabel.setText("Please select a collection or view");


        return header;
    }

    /**
     * Only a single-item selection changes selectedNode and the OK button's state; empty or
     * multi-item selections keep both as they were. The null check covers the case where the OK
     * button has not been created yet.
     */
    private void onSelectionChanged( IStructuredSelection selection ) {
        if ( selection.size()  == 1 ) {
            var obj = selection.iterator().next();
            if ( obj instanceof SelectableItem )
                selectedNode = (SelectableItem) obj;
            else
                selectedNode = null;

            if ( null !=  getButton( IDialogConstants.OK_ID ) )
                getButton(IDialogConstants.OK_ID).setEnabled( canConfirm() );
        }
        // Runs on every selection change, whatever its size.
        updateDefaultButton();
    }

    /**
     * Example: a FolderNode passes in SQL_QUERY mode but fails in QUERY or AGGREGATION mode;
     * SCRIPT accepts any non-null SelectableItem, and every other mode rejects everything.
     */
    private boolean canConfirm() {
        if ( mode == ResourceType.SQL_QUERY )
            return isSqlTargetValid();
        else if ( mode == ResourceType.SCRIPT )
            return isScriptTargetValid();
        else if ( mode == ResourceType.QUERY || mode == ResourceType.AGGREGATION )
            return isQueryTargetValid();
        else
            return false;
    }

    private boolean isSqlTargetValid() {
        return null != selectedNode && (
                selectedNode instanceof CollectionItem
                || selectedNode instanceof ViewNode
                || selectedNode instanceof FolderNode
                || selectedNode instanceof DatabaseNode );
    }

    private boolean isScriptTargetValid() {
        return null != selectedNode;
    }

    private boolean isQueryTargetValid() {
        return null != selectedNode && (
                selectedNode instanceof CollectionItem
                || selectedNode instanceof ViewNode );
    }

    private void updateDefaultButton() {
        getShell().setDefaultButton( getButton( IDialogConstants.OK_ID ) );
    }

    @Override
    protected void createButtonsForButtonBar(Composite parent) {
        // Button order follows the platform: OK first on Windows, Cancel first elsewhere.
        if ( OperatingSystem.isWindows() ) {
            createButton( parent, IDialogConstants.OK_ID,  getConfirmButtonLabel(), true );
            createButton( parent, IDialogConstants.CANCEL_ID, "&Cancel", false );
        } else {
            createButton( parent, IDialogConstants.CANCEL_ID, "&Cancel", false );
            createButton( parent, IDialogConstants.OK_ID,  getConfirmButtonLabel(), true );
        }

        // OK starts disabled unless a node was already picked before the buttons were built.
        if ( null == selectedNode )
            getButton( IDialogConstants.OK_ID ).setEnabled( false );
    }

    protected abstract String getConfirmButtonLabel();

    @Override
    protected void buttonPressed(int buttonId) {
        switch (buttonId) {
        case IDialogConstants.OK_ID:
            confirm();
            break;
        case IDialogConstants.CANCEL_ID:
            cancel();
            break;
        // Other ids are only logged; no action is taken.
        default: Logger.warn( String.format( "unrecognized button id: %d", buttonId ) );
        }
    }

    protected abstract void onInvalidSelection();

    /**
     * confirm does not close the dialog itself; what happens after a valid choice is left to the
     * execute method.
     */
    private void confirm() {
        if ( !canConfirm()) {
            onInvalidSelection();
            return;
        }

        // The default branch is never taken, because any mode other than these four fails
        // canConfirm above, so onInvalidSelection runs instead.
        switch (mode) {
        case QUERY:
            executeQuery();
            break;
        case SCRIPT:
           executeScript();
        break;
        case AGGREGATION:
            executeAggregation();
            break;
        case SQL_QUERY:
            executeSqlQuery();
        break;
        default:
            break;
        }
    }

    protected abstract void executeQuery();

    protected abstract void executeScript();

    protected abstract void executeAggregation();

    protected abstract void executeSqlQuery();

    /**
     * Returns the node from the last single-item selection, or null; a later multi-item selection
     * does not clear it.
     */
    public SelectableItem getSelectedNode() {
        return selectedNode;
    }


    /**
     * Cancel only closes the dialog; no subclass hook runs.
     */
    private void cancel() {
        close();
    }

}
