package app.utils.connman;

import java.util.Collection;
import java.util.Collections;
import java.util.Set;
import java.util.UUID;
import java.util.stream.Collectors;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.TraverseEvent;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.TreeColumn;

import app.resource.ConnectionContext;
import app.resource.ResourceDetails;
import app.explorer.tree.ModelBase;
import app.utils.FeatureFlags;
import t3.utils.swt.GridDataBuilder;
import t3.utils.swt.LayoutFactory;
import t3.utils.swt.UiThread;
import t3.utils.swt.WidgetFactory;
import app.utils.gui.FilterListener;
import app.utils.gui.ValidatedText;

/**
 * The top-level view for the connections panel.
 */
public abstract class ConnectionManagerView extends ConnectionTreeView {

    /**
     * The text field used to filter the connections.
     */
    private ValidatedText filterBox;

    /**
     * Label showing the count of matches of the last filter operation.
     */
    private Label matchCountLabel;

    /**
     * Combo with a list of shared folders for display.
     */
    Combo folderCombo;

    /**
     * The model of the connection tree.
     */
    ConnectionTreeViewerModel model;

    /**
     * Constructor.
     *
     * @param parent     the parent component on which the view is mounted
     * @param autoUpdate the auto-update flag passed to the tree view
     * @param context    the connection context
     */
    public ConnectionManagerView( final Composite parent, final boolean autoUpdate, final ConnectionContext context ) {
        // The fields declared here carry no initializers, so values assigned to them while the
        // superclass constructor runs are kept; adding an initializer would overwrite them after
        // super() returns.
        super( parent, autoUpdate, context );

        // Runs after super() because the combo is created inside createContainer, which must
        // already have run.
        populateFolderCombo();

        // Relies on model having been set by createModel before this point.
        model.configure(true, "Connection Manager");
    }

    /**
     * Populate the folder combo with folders.
     */
    private void populateFolderCombo() {
        // The combo exists only when team sharing is enabled.
        if ( !UiThread.isDisposed( folderCombo ) ) {
            // Folder names are appended after the "Show all folders" entry added in
            // createContainer.
            FolderRegistry.getFolders().forEach( folder -> folderCombo.add( folder.getName() ) );
            // Index 0 is "Show all folders", so the view starts unfiltered by folder.
            folderCombo.select( 0 );
        }
    }

    @Override
    protected Composite createContainer( final Composite parent ) {
        // The field containing the filter value
        final String tooltipText = "Filter connections by name or by server.";
        final String prompt = "Click here to filter connections";

        // Spacing in pixels between the filter box, the folder controls and the match count label.
        final int SEPARATION = 4;

        final Composite container = new Composite( parent, SWT.NONE );
        container.setLayout( LayoutFactory.create().margins( 5, 5, 8, 4 ).spacing( SEPARATION ).build() );

        container.setLayoutData( GridDataBuilder.create().grab( true, false ).build() );

        this.filterBox = new FilterTextBox( this, container, prompt, 128 );
        this.filterBox.setToolTipText( tooltipText );
        this.filterBox.setLayoutData( GridDataBuilder.create().grab( true, false ).build() );
        // Each filter change refreshes the tree and then reports a selection change.
        this.filterBox.addFilterListener( (FilterListener)this::refresh );
        this.filterBox.addFilterListener( (FilterListener)this::notifySelectionChanged );
        // Registered on the shell, not the text box, so Escape is caught wherever focus is in the
        // window.
        this.getShell().addTraverseListener( event -> handleEscapeKey( event, this.filterBox ) );

        // Without the flag, no folder label or combo is built and folderCombo stays null.
        if ( FeatureFlags.TEAM_SHARING.isEnabled() ) {
            final Label folderLabel = new Label( container, SWT.NONE );
            folderLabel.setText( "Show connections from: " );
            folderLabel.setLayoutData( GridDataBuilder.create().align( SWT.FILL, SWT.CENTER ).grab( false, false ).build() );
            this.folderCombo = WidgetFactory.COMBO.create( container );
            this.folderCombo.add( "Show all folders" );
            this.folderCombo.addSelectionListener( new SharedFolderSelectListener( this ) );
        }

        // The label indicating how many matches
        this.matchCountLabel = new Label( container, SWT.NONE );

        // The parent composite is passed here, not the container built above.
        return super.createContainer( parent );
    }

    @Override
    protected void bindSortColumn( final TreeColumn column, final ConnectionColumn key ) {
        column.addSelectionListener( new ColumnSortListener( this, key, column ) );
    }


    @Override
    protected ModelBase createModel( final ConnectionContext context ) {
        // The filter box passed here must already exist, so createContainer has to run before
        // createModel.
        this.model = new ConnectionTreeModel( this, this.viewer, this.filterBox, context );
        return this.model;
    }


    @Override
    protected void setInitialFocus() {
        this.filterBox.setFocus();
    }

    /**
     * Update the count of matches.
     */
    public void updateMatchCount() {
        // Safe to call from any thread; the label update runs on the UI thread.
        UiThread.runInUi( this.matchCountLabel, (Runnable)() -> {
            final int count = this.model.getMatchCount();
            // Example: 1 gives "1 match", while 0 and 3 give "0 matches" and "3 matches".
            this.matchCountLabel.setText( count + (count == 1 ? " match" : " matches") );
            // Relays out the parent so the label resizes to fit the new text.
            this.matchCountLabel.getParent().layout( true, true );
        } );
    }

    /**
     * Escape clears the filter only when one is set. With an empty filter the key passes through
     * unchanged.
     */
    private void handleEscapeKey( final TraverseEvent e, final ValidatedText textBox ) {
        if ( !UiThread.isDisposed( textBox ) ) {
            if ( e.character == SWT.ESC && textBox.getFilterValue().isPresent() ) {
                textBox.clear();
                this.viewer.refresh();
                // Moves focus from the cleared box to the tree.
                this.tree.setFocus();
                // Cancels the traversal so the shell does not also act on the Escape key.
                e.doit = false;
            }
        }
    }

    /**
     * Get the model bound with this view.
     *
     * @return the model bound with this view
     */
    public final ConnectionTreeViewerModel getModel() {
        return this.model;
    }

    /**
     * Select the specified connection within the tree.
     *
     * @param connectionConfig the connection to select
     */
    public void selectConnection( final ConnectionConfig connectionConfig ) {
        this.model.selectUuids( Collections.singleton( connectionConfig.getId().toString() ) );
    }

    /**
     * Select the specified connection within the tree.
     *
     * @param connectionConfigs the connection configuration to select
     */
    public void selectConnections( final Collection<? extends ResourceDetails> connectionConfigs ) {
        // Identifies connections by UUID string. Duplicates collapse in the set, and empty input
        // selects nothing.
        this.model.selectUuids( ( Collection ) connectionConfigs.stream()
                .map( ResourceDetails::getUuid )
                .map( UUID::toString )
                .collect( Collectors.toSet() ) );
    }


    public void setMatchedNodes( final Set matchedNodes ) {
        this.model.setMatchedNodes( matchedNodes );
    }

    public void setCollapsedNodes( final Set uuidStrings ) {
        this.model.setCollapsedNodes( uuidStrings );
    }

    /**
     * Reload the content of the model.
     */
    public void refreshModel() {
        this.model.reload();
    }

}
