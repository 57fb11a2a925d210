/*
 * Shows the fields of an export source as a checkable tree, loaded either by an asynchronous scan
 * or by reading the source's first document. The scan runs on the scan executor, and its finished
 * and failed callbacks move back to the UI thread. There they swap the stacked page from the
 * spinner page to the fields page, build the tree through the subclass's showDocument, and apply
 * saved or default checks. Check changes go through propagateCheck, which writes a state to every
 * descendant and recomputes each ancestor as checked, unchecked or partly checked. Subclasses
 * supply the viewer, sorting, node refresh and custom field handling.
 */
package t3.utils.export.fieldtree;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Deque;
import java.util.Iterator;
import java.util.List;
import java.util.ListIterator;
import java.util.Stack;
import java.util.function.Consumer;
import java.util.function.Supplier;

import org.eclipse.jface.resource.JFaceResources;
import org.eclipse.jface.viewers.CheckboxTreeViewer;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.StackLayout;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.MenuItem;
import org.eclipse.swt.widgets.ToolBar;
import org.eclipse.swt.widgets.ToolItem;
import org.eclipse.swt.widgets.TreeItem;

import t3.eldanex.gui.schema.CheckState;
import t3.eldanex.gui.schema.ExportFilterSettings;
import app.utils.OperatingSystem;
import app.utils.TriConsumer;
import app.utils.connman.Connection2;
import app.utils.document.Document2;
import app.utils.document.DocumentField;
import t3.utils.export.node.ExportNode;
import t3.utils.export.core.ScanExecutor;
import t3.utils.export.core.ScannableExportNode;
import app.utils.gui.ContextMenuItem;
import app.utils.gui.FilterChangeListener;
import app.utils.gui.SearchBox;
import app.utils.gui.BusySpinner;
import app.utils.gui.SpinnerFactory;
import app.utils.gui.SpinnerImage;
import t3.utils.gui.dialogs.MessageDialogs;
import t3.utils.gui.dialogs.notifications.Notification;
import t3.utils.gui.dialogs.notifications.NotificationCenter;
import t3.utils.gui.dialogs.notifications.NotificationType;
import t3.utils.gui.icons.IconKey;
import t3.utils.gui.icons.IconManager;
import t3.utils.shortcut.ActionId;
import t3.utils.shortcut.ShortcutSupport;
import t3.utils.shortcut.ShortcutTable;
import t3.utils.sqlexport.fieldtypes.MappingContext;
import t3.utils.swt.GridDataBuilder;
import t3.utils.swt.LayoutFactory;
import t3.utils.swt.UiThread;
import t3.utils.swt.WidgetFactory;

/**
 * Base panel that scans an export source and shows its fields as a checkable tree.
 */
@SuppressWarnings( { "rawtypes", "unchecked" } )
public abstract class AbstractFieldTreePanel
{
    // Text shown on the scan page; startScan sets it again at the start of every scan.
    private static final String SCAN_MESSAGE  = "Acme Datatool is scanning the collection...";
    protected static final String LOAD_MESSAGE = "Acme Datatool is loading previously selected fields...";
    private static final String STOP_MESSAGE  = "Acme Datatool is stopping the scan...";

    // Holds both pages in a StackLayout, so only one of the scan page and the fields page is
    // visible at a time.
    private Composite pageHost;
    private StackLayout stackLayout;
    private Composite scanPanel, fieldsPanel;
    private Composite staleWarningPanel;

    protected CheckboxTreeViewer fieldTree;
    protected ToolItem addFieldItem;
    protected ToolItem removeFieldItem;
    protected ToolItem moveUpItem;
    protected ToolItem moveDownItem;
    protected ToolItem selectAllItem;
    protected ToolItem deselectAllItem;

    protected boolean filtering = false;
    private BusySpinner scanSpinner;
    // Both scan callbacks enable this again when they return to the fields page.
    Button stopScanButton;
    Label scanLabel;
    Combo sortCombo;
    private SearchBox filterBox;
    // Runs scan tasks off the UI thread and can be cancelled, so every result handed to it must be
    // moved back with UiThread.asyncExec before widgets are touched.
    final ScanExecutor exportOptions = new ScanExecutor().setAsync( true ).setCancellable( true );
    private ExportNode source;

    // Holds the document currently shown.
    Document2 document = null;
    // Set while a field name is being edited in the tree.
    boolean editing = false;
    // Mapping from the last finished scan; startScan stores it and load passes it to its callback.
    protected MappingContext sortField;
    // Panel-wide listener that gets the scan's mapping after each finished scan, unlike the
    // per-call callback that gets true and false.
    protected Consumer onScanDone;
    // Asked for a connection on every scan and every first-document read, so a changed connection
    // takes effect on the next load.
    private Supplier connectionSupplier;
    private Supplier unitNumberSupplier;
    protected Consumer onCheckedChanged;
    // When set, each scan notification gets a "Change scan method" action that runs it.
    private Runnable changeScanAction;
    // Root of the entry tree; read by filtering, checking and moving, and expected to be in place
    // once showDocument returns.
    protected TreeEntry rootNode;
    protected TreeItem rootItem;
    protected List pendingNodes = new ArrayList<>();
    protected boolean expandedState = false;


    // Stores the callbacks first because the widgets built by buildLayout hold listeners that read
    // this panel.
    public AbstractFieldTreePanel( Composite parent, ExportNode source, Supplier connectionSupplier, Consumer onScanDone, Consumer onCheckedChanged, Supplier unitNumberSupplier, Runnable changeScanAction )
    {
        this.source = source;
        this.connectionSupplier = connectionSupplier;
        this.onScanDone = onScanDone;
        this.onCheckedChanged = onCheckedChanged;
        this.unitNumberSupplier = unitNumberSupplier;
        this.changeScanAction = changeScanAction;

        buildLayout( parent );
    }



    // Builds both pages and raises the fields page, so the panel starts on the field list, not the
    // spinner.
    private void buildLayout( Composite parent )
    {
        // Stack layout switches between the scan progress page and the fields page.
        pageHost = new Composite( parent, SWT.NONE );
        stackLayout = new StackLayout();
        pageHost.setLayout( stackLayout );
        pageHost.setLayoutData( GridDataBuilder.fillDefaults().grab( true, true ).align( GridData.FILL, GridData.FILL ).build() );

        buildScanPanel( pageHost );
        buildFieldsPanel( pageHost );
        stackLayout.topControl = fieldsPanel;
        pageHost.layout();
    }


    // Builds the header, toolbar, filter box, tree and a hidden warning strip, stacked from top to
    // bottom in this order.
    private void buildFieldsPanel( Composite parent )
    {
        fieldsPanel = new Composite( parent, SWT.NONE );
        fieldsPanel.setLayout( LayoutFactory.fillDefaults().spacing( SWT.DEFAULT, 2 ).margins( 0, 0 ).build() );
        fieldsPanel.setLayoutData( GridDataBuilder.fillDefaults().align( GridData.FILL, GridData.FILL ).grab( true, true ).build() );

        Label headerLabel = new Label( fieldsPanel, SWT.NONE );
        headerLabel.setText( "Select fields" );
        headerLabel.setLayoutData( GridDataBuilder.fillDefaults().grab( true, false ).align( SWT.LEFT, SWT.CENTER ).build() );
        headerLabel.setFont( JFaceResources.getFontRegistry().getBold( JFaceResources.DEFAULT_FONT ) );

        buildToolBar( fieldsPanel );

        Composite treePanel = new Composite( fieldsPanel, SWT.NONE );
        treePanel.setLayout( LayoutFactory.fillDefaults().margins( 0, 0 ).build() );
        treePanel.setLayoutData( GridDataBuilder.fillDefaults().align( GridData.FILL, GridData.FILL ).grab( true, true ).build() );

        filterBox = new SearchBox( treePanel, "Click here to filter fields", SWT.SEARCH | SWT.ICON_SEARCH );
        filterBox.setToolTipText( "Filter fields by name." );
        filterBox.setLayoutData( GridDataBuilder.swtDefaults().grab( true, false ).build() );
        // The filter is applied again on every change of the box's text.
        filterBox.addFilterListener( (FilterChangeListener) this::applyFilter );

        // The subclass creates the viewer; the menu, shortcut table and key listener are attached
        // to the tree it returns.
        fieldTree = createTree( treePanel );
        fieldTree.getTree().setMenu( createContextMenu( treePanel ) );
        bindKeys( fieldTree );
        fieldTree.getTree().addKeyListener( new FieldTreeKeyListener( this ) );

        // On Linux and Windows, a mouse-down that hits no item clears the selection and updates
        // the toolbar. The toolbar is also updated once right away, so its buttons start from the
        // empty-selection state.
        if( OperatingSystem.isLinux() || OperatingSystem.isWindows() )
        {
            // Clicking on empty space clears the selection
            fieldTree.getTree().addListener( SWT.MouseDown, event -> {
                TreeItem item = fieldTree.getTree().getItem( new Point( event.x, event.y ) );
                if( item == null )
                {
                    fieldTree.getTree().deselectAll();
                    refreshToolbar();
                }
            } );
            refreshToolbar();
        }

        filterBox.addKeyListener( new FilterBoxKeyListener( this ) );

        // The warning strip starts both invisible and excluded from layout, so it takes no space
        // until setStaleWarningVisible(true).
        staleWarningPanel = new Composite( fieldsPanel, SWT.BORDER );
        staleWarningPanel.setLayout( LayoutFactory.fillDefaults().numColumns( 2 ).build() );
        GridData stalePanelLayout = GridDataBuilder.fillDefaults().align( GridData.FILL, GridData.FILL ).grab( true, false ).build();
        staleWarningPanel.setLayoutData( stalePanelLayout );

        Label warningIcon = new Label( staleWarningPanel, SWT.NONE );
        warningIcon.setImage( IconManager.getIcon( IconKey.Warning ) );

        Label warningMessage = new Label( staleWarningPanel, SWT.NONE );
        warningMessage.setText( "The source query has changed. Please rescan to see an up to date list of fields." );
        staleWarningPanel.setVisible( false );
        stalePanelLayout.exclude = true;

        fieldsPanel.pack();
        fieldsPanel.layout();
    }
    // Builds the popup menu on the shell and disposes it with the parent, since the menu does not
    // belong to the parent's widget tree.
    private Menu createContextMenu( Composite parent ) {
        Menu menu = new Menu( parent.getShell(), SWT.POP_UP );
        parent.addDisposeListener( e -> menu.dispose() );

        ContextMenuItem addCustomFieldMenuItem = new ContextMenuItem( menu, SWT.NONE );
        addCustomFieldMenuItem.setText( "Add custom field" );
        // Shows Ctrl/Cmd+Shift+F beside the item; bindKeys maps the same combination to
        // addCustomField.
        addCustomFieldMenuItem.setAccelerator( SWT.MOD1 | SWT.MOD2 | 'F' );
        addCustomFieldMenuItem.addSelectionListener( new AddCustomFieldMenuListener( this ) );

        // Remove custom field menu item
        ContextMenuItem removeCustomFieldMenuItem = new ContextMenuItem( menu, SWT.NONE );
        removeCustomFieldMenuItem.setText( "Remove custom field" );
        removeCustomFieldMenuItem.setAccelerator( SWT.DEL );
        removeCustomFieldMenuItem.addSelectionListener( new RemoveCustomFieldListener( this ) );

        new MenuItem( menu, SWT.SEPARATOR );

        // Move up menu item
        ContextMenuItem moveUpMenuItem = new ContextMenuItem( menu, SWT.NONE );
        moveUpMenuItem.setText( "Move up" );
        moveUpMenuItem.setAccelerator( SWT.MOD1 | SWT.ARROW_UP );
        moveUpMenuItem.addSelectionListener( new MoveUpMenuListener( this ) );

        // Move down menu item
        ContextMenuItem moveDownMenuItem = new ContextMenuItem( menu, SWT.NONE );
        moveDownMenuItem.setText( "Move down" );
        moveDownMenuItem.setAccelerator( SWT.MOD1 | SWT.ARROW_DOWN );
        moveDownMenuItem.addSelectionListener( new MoveDownMenuListener( this ) );

        new MenuItem( menu, SWT.SEPARATOR );

        ContextMenuItem checkSelected = new ContextMenuItem( menu, SWT.NONE );
        checkSelected.setText( "Tick selected fields" );
        checkSelected.addSelectionListener( new CheckSelectedListener( this ) );
        // Tick and untick take their accelerators from the shortcut table by action id instead of
        // fixed keys.
        ShortcutSupport.setMenuAccelerator( checkSelected, ActionId.EXPORT_TICK_FIELDS );

        ContextMenuItem uncheckSelected = new ContextMenuItem( menu, SWT.NONE );
        uncheckSelected.setText( "Untick selected fields" );
        uncheckSelected.addSelectionListener( new UncheckSelectedListener( this ) );
        ShortcutSupport.setMenuAccelerator( uncheckSelected, ActionId.EXPORT_UNTICK_FIELDS );

        // Gets the items that depend on the selection, so it can update them each time the menu
        // opens.
        menu.addMenuListener( new ContextMenuListener( this,
                addCustomFieldMenuItem, removeCustomFieldMenuItem,
                moveUpMenuItem, moveDownMenuItem, checkSelected, uncheckSelected
        ) );

        return menu;
    }

    // Current selection of the tree; every element in it is cast to TreeEntry by the callers.
    final IStructuredSelection getSelection()
    {
        return fieldTree.getStructuredSelection();
    }

    // Lays out the toolbar, the "Sort by:" label and the sort combo in three columns; the label
    // grabs the spare width and aligns to the trailing edge, pushing the combo to the right.
    private void buildToolBar( Composite panel )
    {
        final Composite composite = new Composite( panel, SWT.NONE );
        composite.setLayout( LayoutFactory.swtDefaults().numColumns( 3 ).equalWidth( false ).build() );
        composite.setLayoutData( GridDataBuilder.swtDefaults().align( GridData.FILL, GridData.FILL ).grab( true, false ).build() );

        final ToolBar toolbar = WidgetFactory.TOOL_BAR.create( composite );
        toolbar.setLayoutData( GridDataBuilder.swtDefaults().build() );

        addFieldItem = new ToolItem( toolbar, SWT.PUSH );
        addFieldItem.setText( "Add custom field" );
        addFieldItem.addSelectionListener( new AddCustomFieldListener( this ) );
        addFieldItem.setImage( IconManager.getIcon( IconKey.FieldAdd ) );


        removeFieldItem = new ToolItem( toolbar, SWT.PUSH );
        removeFieldItem.setText( "Remove custom field" );
        removeFieldItem.addSelectionListener( new DeleteSelectionListener( this ) );
        removeFieldItem.setImage( IconManager.getIcon( IconKey.FieldRemove ) );
        // Remove and both move items start disabled and are enabled only by updateToolbarState
        // once a selection exists.
        removeFieldItem.setEnabled( false );

        UiThread.addSeparator( toolbar );

        moveUpItem = new ToolItem( toolbar, SWT.PUSH );
        moveUpItem.addSelectionListener( new MoveUpSelectionListener( this ) );
        moveUpItem.setImage( IconManager.getIcon( IconKey.MoveUp ) );
        moveUpItem.setEnabled( false );

        moveDownItem = new ToolItem( toolbar, SWT.PUSH );
        moveDownItem.addSelectionListener( new MoveDownSelectionListener( this ) );
        moveDownItem.setImage( IconManager.getIcon( IconKey.MoveDown ) );
        moveDownItem.setEnabled( false );

        UiThread.addSeparator( toolbar );

        selectAllItem = new ToolItem( toolbar, SWT.PUSH );
        selectAllItem.setText( "Select all" );
        selectAllItem.setImage( IconManager.getIcon( IconKey.SelectAll ) );
        selectAllItem.addSelectionListener( new SelectAllListener( this ) );

        deselectAllItem = new ToolItem( toolbar, SWT.PUSH );
        deselectAllItem.setText( "Deselect all" );
        deselectAllItem.setImage( IconManager.getIcon( IconKey.DeselectAll ) );
        deselectAllItem.addSelectionListener( new DeselectAllListener( this ) );

        Label sortLabel = new Label( composite, SWT.NONE );
        sortLabel.setText( "Sort by:" );
        sortLabel.setLayoutData( GridDataBuilder.fillDefaults().grab( true, false ).align( SWT.TRAIL, SWT.CENTER ).build() );

        sortCombo = WidgetFactory.COMBO.create( composite );

        // One combo entry per sort order, named by the enum constant, so sortBy can find the entry
        // again with indexOf(type.name()).
        for ( t3.utils.docsview.tableview.SortOrder type : t3.utils.docsview.tableview.SortOrder.values() )
        {
            sortCombo.add( type.name() );
        }

        sortCombo.addSelectionListener( new SortComboListener( this ) );
    }

    protected abstract CheckboxTreeViewer createTree( Composite parent );

    // Builds the page shown while a scan runs: a centered spinner above the message label and the
    // stop button.
    private void buildScanPanel( Composite parent )
    {
        scanPanel = new Composite( parent, SWT.NONE );
        scanPanel.setLayout( LayoutFactory.fillDefaults().spacing( 20, 20 ).margins( 0, 0 ).build() );
        scanPanel.setLayoutData( GridDataBuilder.fillDefaults().align( GridData.FILL, GridData.FILL ).grab( true, true ).build() );

        Composite spinnerPanel = new Composite( scanPanel, SWT.NONE );
        spinnerPanel.setLayout( LayoutFactory.fillDefaults().margins( 0, 0 ).build() );
        spinnerPanel.setLayoutData( GridDataBuilder.fillDefaults().grab( true, true ).align( SWT.CENTER, SWT.BOTTOM ).build() );


        scanSpinner = SpinnerFactory.create( spinnerPanel, SWT.NONE, SpinnerImage.Spinner32x32 );
        spinnerPanel.layout();

        scanLabel = new Label( scanPanel, SWT.NONE );
        scanLabel.setText( SCAN_MESSAGE );
        scanLabel.setLayoutData( GridDataBuilder.fillDefaults().grab( true, false ).align( SWT.CENTER, SWT.TOP ).build() );

        stopScanButton = new Button( scanPanel, SWT.PUSH );
        stopScanButton.setText( "Stop scan" );
        stopScanButton.addSelectionListener( new StopScanSelectionListener( this ) );
        stopScanButton.setLayoutData( GridDataBuilder.fillDefaults().grab( true, true ).align( SWT.CENTER, SWT.TOP ).build() );

    }



    // Scans without a per-call callback; only the panel-wide onScanDone is told the result.
    public void startScan( ExportFilterSettings exportFilterSettings, TreeEntry selectedEntries )
    { startScan( exportFilterSettings, selectedEntries, null ); }

    // Starts an asynchronous scan of the source and returns at once. The per-call callback gets
    // true when a finished result starts to be applied and false at the end of either outcome, so
    // callers wait for false.
    public void startScan( ExportFilterSettings exportFilterSettings, TreeEntry selectedEntries, Consumer onScanDone )
    {
        // Hides the stale-source warning, since the new scan reflects the current source.
        setStaleWarningVisible( false );

        stackLayout.topControl = scanPanel;
        scanSpinner.start();
        scanPanel.requestLayout();

        // load and reload only call this for a scannable source; for any other source the method
        // returns here with the scan page already raised.
        if ( !( source instanceof ScannableExportNode ) )
        {
            return;
        }

        scanLabel.setText( SCAN_MESSAGE );
        scanLabel.requestLayout();

        // Runs on the UI thread after a failure. It shows an empty document in place of the old
        // fields, stops the spinner and posts an error notification with the exception message. It
        // then sends false, so a caller waiting on load still continues, with sortField left as
        // before.
        Consumer<Throwable> onScanFailed = exception -> UiThread.asyncExec( () -> {
            // The panel may have been disposed while the scan ran, and every later line touches
            // its widgets.
            if ( pageHost.isDisposed() )
            {
                return;
            }

            stackLayout.topControl = fieldsPanel;
            stopScanButton.setEnabled( true );

            showDocument( new Document2() );
            scanSpinner.stop();
            pageHost.layout();

            String title = "Export unit #" + unitNumberSupplier.get() + " - scan failed";
            String message = exception.getMessage();
            if ( changeScanAction != null )
            {
                NotificationCenter.INSTANCE.show( new Notification( NotificationType.ERROR, title, message, "Change scan method", changeScanAction ) );
            }
            else
            {
                NotificationCenter.INSTANCE.show( new Notification( NotificationType.ERROR, title, message ) );
            }

            if ( onScanDone != null )
            {
                onScanDone.accept( false );
            }
        } );

         // Receives the document, the mapping and a field count from the executor, then applies
         // them on the UI thread. The order matters: the tree is built by showDocument before
         // saved checks are merged or all are checked. The spinner stops only after that, and the
         // notification counts the leaves of the new rootNode.
         TriConsumer onScanFinished = (d, m, fieldsCount) -> UiThread.asyncExec( () -> {
             if ( pageHost.isDisposed() )
             {
                 return;
             }

             if ( onScanDone != null )
             {
                 onScanDone.accept( true );
             }

             stackLayout.topControl = fieldsPanel;
             stopScanButton.setEnabled( true );

             showDocument( (Document2) d );

             // A saved selection is merged into the fresh tree so checks survive a rescan; without
             // one every field starts checked.
             if( selectedEntries != null )
             {
                 rootNode.mergeFrom( selectedEntries );
                 updateNode( rootNode );
             }
             else
             {
                 checkAll( true );
             }

             // The mapping is stored before the panel-wide listener runs, so getSortField already
             // returns it there.
             this.setSortField( (MappingContext) m );

             if( this.onScanDone != null )
             {
                 this.onScanDone.accept( m );
             }
             scanSpinner.stop();
             pageHost.layout();

             String title = "Export unit #" + unitNumberSupplier.get() + " - scan finished";
             // Counts leaves only, so a field with children adds its children, not itself, to the
             // total.
             String message = "Your selected scan method detected " + rootNode.getLeaves().size()
                     + " fields. Missing fields can be found by changing the scan method, or added through the toolbar.";
             if ( changeScanAction != null )
             {
                 NotificationCenter.INSTANCE.show( new Notification( NotificationType.SUCCESS, title, message, "Change scan method", changeScanAction ) );
             }
             else
             {
                 NotificationCenter.INSTANCE.show( new Notification( NotificationType.SUCCESS, title, message ) );
             }

             // The second call, with false, marks that the tree, checks and notification are all
             // in place; load waits for this value.
             if ( onScanDone != null )
             {
                 onScanDone.accept( false );
             }
         } );

        // The connection is read when the scan starts; the executor later calls exactly one of the
        // two consumers.
        exportOptions.execute( ( (ScannableExportNode) source ).createScanTask( (Connection2) connectionSupplier.get(), exportFilterSettings ), onScanFinished,
                onScanFailed );
    }


    // Writes an entry's stored state to the viewer; a partly checked entry is shown as checked and
    // grayed, the tri-state form of a checkbox tree.
    protected void updateCheckState( TreeEntry entry )
    {
        CheckState checked = entry.getCheckState();

        switch ( checked )
        {
            case CHECKED:
                fieldTree.setChecked( entry, true );
                fieldTree.setGrayed( entry, false );
                break;

            case UNCHECKED:
                fieldTree.setChecked( entry, false );
                fieldTree.setGrayed( entry, false );
                break;

            case PARTIALLY_CHECKED:
                fieldTree.setChecked( entry, true );
                fieldTree.setGrayed( entry, true );
                break;
        }
    }

    // Sets both visibility and the exclude flag, so the hidden strip also gives its space back,
    // then lays out the page again.
    public void setStaleWarningVisible( boolean visible )
    {
        staleWarningPanel.setVisible( visible );
        ( (GridData) staleWarningPanel.getLayoutData() ).exclude = !visible;
        fieldsPanel.layout();
    }

    // Filters by marking entries visible. Every entry under the root is first hidden, and while
    // the text is not empty, each entry whose field name contains it (case-sensitive) is
    // collected. Each match and every ancestor of it is then made visible. For example, with the
    // text "id", the entry "order.id" shows along with "order", while its sibling "order.date"
    // stays hidden. The viewer is then refreshed, the stored check states are written back, and
    // all items are expanded.
    private void applyFilter()
    {

        // Updated before the null-root check, so it always follows the box text even before a tree
        // exists.
        filtering = !filterBox.getTextField().getText().isEmpty();
        String filterText = filterBox.getTextField().getText();
        Stack<TreeEntry> stack = new Stack<>();
        List matchingEntries = new ArrayList<>();
        if( rootNode == null )
        {
            return;
        }
        // The root itself is neither hidden nor matched; only its descendants are walked.
        stack.addAll( rootNode.getChildren() );
        while ( !stack.empty() )
        {
            TreeEntry node = stack.pop();
            node.setVisible( false );
            if( node.hasChildren() )
            {
                stack.addAll( node.getChildren() );
            }
            if ( filtering && node.getFieldName().contains( filterText ) )
            {
                matchingEntries.add( node );
            }
        }

        if( filtering )
        {
            Iterator<TreeEntry> iterator = matchingEntries.iterator();
            while ( iterator.hasNext() )
            {
                TreeEntry matchingNode =  iterator.next();
                matchingNode.setVisible( true );
                TreeEntry parent = matchingNode.getParent();
                while ( parent != null )
                {
                    parent.setVisible( true );
                    parent = parent.getParent();
                }
            }
        }

        // After the refresh, each entry's stored check state is written back to its item, so the
        // boxes match the entries again.
        List descendants = rootNode.getAllDescendants();
        fieldTree.refresh();

        Iterator<TreeEntry> iterator = descendants.iterator();
        while ( iterator.hasNext() )
        {
            TreeEntry node = iterator.next();
            updateCheckState( node );
        }
        fieldTree.expandAll();
        fieldTree.getTree().redraw();
    }

    protected void setSortField( MappingContext sort )
    {
        sortField = sort;
    }

    public MappingContext getSortField()
    {
        return sortField;
    }

    // Sets each selected entry to checked or unchecked, then spreads that state to its descendants
    // and recomputes its ancestors.
    protected void checkSelected( final boolean check )
    {
        for ( final Iterator iterator = getSelection().iterator(); iterator
                .hasNext(); )
        {
            final TreeEntry element = (TreeEntry)iterator.next();
            element.setCheckState( check ? CheckState.CHECKED : CheckState.UNCHECKED );
            propagateCheck( element, element.getCheckState() );
        }
    }

    protected abstract void addCustomField();

    protected abstract void removeCustomField();

    // Returns the one parent shared by all selected entries. If two entries have different
    // parents, it shows a message and returns null. When the selected entries have no parent, it
    // also returns null, so the moves do nothing.
    private TreeEntry findCommonParent( final IStructuredSelection selection )
    {
        if ( selection.isEmpty() )
        {
            return null;
        }

        TreeEntry commonParent = null;
        for ( Iterator iterator = selection.iterator(); iterator.hasNext(); )
        {
            final TreeEntry element = (TreeEntry)iterator.next();

            TreeEntry parent = element.getParent();
            if ( parent == null )
            {
                if ( commonParent != null )
                {
                    MessageDialogs.showMessage( addFieldItem.getParent().getShell(), "",
                            "FIXME: can't move siblings, needs proper handling" );
                    return null;
                }
            }
            else if ( !parent.isSameAs( commonParent ) )
            {
                if ( commonParent != null )
                {
                    MessageDialogs.showMessage( addFieldItem.getParent().getShell(), "",
                            "FIXME: can't move siblings, needs proper handling" );
                    return null;
                }
            }
            commonParent = parent;
        }
        return commonParent;
    }

    // Moves the selected siblings up by one. Each one is swapped with the entry above it, in
    // selection order, and only when the first selected entry is not already at the top. For
    // example, with children [A,B,C,D] and B,C selected, B swaps with A giving [B,A,C,D], then C
    // swaps with A giving [B,C,A,D].
    protected void moveUp()
    {
        IStructuredSelection selection = fieldTree.getStructuredSelection();
        if ( selection.isEmpty() )
        {
            return;
        }

        TreeEntry actual = (TreeEntry)selection.getFirstElement();
        TreeEntry commonParent = findCommonParent( selection );
        if ( commonParent == null )
        {
            return;
        }

        // Swaps act on the parent's own child list, so updateNode(rootNode) is needed afterwards
        // to show the new order.
        final List children = commonParent.getChildren();
        int index = children.indexOf( actual );

        if ( index > 0 )
        {
            final Iterator iterator = selection.toList().iterator();
            while ( iterator.hasNext() )
            {
                final TreeEntry element = (TreeEntry)iterator.next();
                index = children.indexOf( element );
                Collections.swap( children, index, index - 1 );
            }

            refreshToolbar();
            updateNode( rootNode );
        }
    }

    // Moves the selected siblings down by one, swapping from the last selected entry backward. The
    // block must fit: the first index plus the selection size must stay below the child count.
    protected void moveDown()
    {
        IStructuredSelection selection = fieldTree.getStructuredSelection();
        if ( selection.isEmpty() )
        {
            return;
        }

        TreeEntry actual = (TreeEntry)selection.getFirstElement();
        TreeEntry commonParent = findCommonParent( selection );
        if ( commonParent == null )
        {
            return;
        }

        List children = commonParent.getChildren();
        int index = children.indexOf( actual );

        if ( index + selection.size() < children.size() )
        {
            // reverse iterator, otherwise order is messed
            ListIterator iterator = selection.toList().listIterator( selection.size() );
            while ( iterator.hasPrevious() )
            {
                final TreeEntry element = (TreeEntry)iterator.previous();
                index = children.indexOf( element );
                Collections.swap( children, index, index + 1 );
            }
            refreshToolbar();
            updateNode( rootNode );
        }
    }

    private List childrenOf( DocumentField parent, List roots )
    {
        List children = roots;
        Deque<DocumentField> stack = new ArrayDeque<>( roots );

        while ( !stack.isEmpty() )
        {
            DocumentField field = stack.pop();
            if ( field == parent )
            {
                children = field.getChildren();
                break;
            }
            if ( field.isCollection() )
            {
                stack.addAll( field.getChildren() );
            }
        }

        return children;
    }

    // Enables the buttons for the current selection, judged by its first element's position among
    // its parent's children. Add is enabled for zero or one selected entry. Remove is enabled only
    // when the first selected entry is custom. The move rules match those in moveUp and moveDown.
    protected void updateToolbarState()
    {
        IStructuredSelection selection = fieldTree.getStructuredSelection();
        if ( selection.isEmpty() )
        {
            removeFieldItem.setEnabled( false );
            addFieldItem.setEnabled( true );
            moveUpItem.setEnabled( false );
            moveDownItem.setEnabled( false );

        }
        else
        {
            TreeEntry actual = (TreeEntry)selection.getFirstElement();
            // Expects a selected entry to have a parent, since its siblings are read through it.
            List children = actual.getParent().getChildren();
            int index = children.indexOf( actual );
            moveUpItem.setEnabled( index > 0 );
            moveDownItem.setEnabled( index + selection.size() < children.size() );

            addFieldItem.setEnabled( selection.size() <= 1 );
            removeFieldItem.setEnabled( actual.custom );

        }
    }

    // Updates the buttons, then redraws the tree so the item shown under the selection matches.
    protected void refreshToolbar()
    {
        updateToolbarState();
        fieldTree.getTree().redraw();
    }


    /**
     * Checks or unchecks all elements.
     */
    protected void checkAll( final boolean check )
    {
        // Sets every descendant to the same plain state, never grayed, then reports the whole tree
        // once through onCheckedChanged, which must be set.
        final CheckState newState = check ? CheckState.CHECKED : CheckState.UNCHECKED;
        fieldTree.refresh();

        List<TreeEntry> entries = rootNode.getAllDescendants();

        Iterator<TreeEntry> iterator = entries.iterator();

        while ( iterator.hasNext() )
        {
            TreeEntry entry = iterator.next();
            entry.setCheckState( newState );
            fieldTree.setChecked( entry, check );
            fieldTree.setGrayed( entry, false );
        }
        fieldTree.getTree().redraw();
        onCheckedChanged.accept( rootNode );
    }

    // Checks or unchecks a node's subtree in the viewer, then walks every descendant depth-first,
    // setting each one's stored state and writing it back. It then climbs from the parent to the
    // root, recomputing each ancestor from its direct children. An ancestor with none checked or
    // partly checked becomes unchecked; one with all children checked becomes checked; anything
    // else is partly checked. For example, two checked children of three make the parent partly
    // checked.
    protected void propagateCheck( TreeEntry node, CheckState newState )
    {
        boolean check = newState.equals( CheckState.CHECKED );
        fieldTree.setSubtreeChecked( node, check );

        // Also clears any gray left on the node itself.
        if( newState == CheckState.CHECKED )
        {
           fieldTree.setChecked( node, true );
           fieldTree.setGrayed( node, false );
        }

        Stack<TreeEntry> stack = new Stack<>();
        stack.add( node );
        while ( !stack.isEmpty() )
        {
            TreeEntry entry = stack.pop();
            Iterator<TreeEntry> iterator = entry.getChildren().iterator();
            while ( iterator.hasNext() )
            {
                TreeEntry child =  iterator.next();
                stack.add( child );
                child.setCheckState( newState );
                updateCheckState( child );
            }
        }

        // Reuses the stack, which the descendant walk left empty, for the climb to the root.
        stack.push( node.getParent() );
        while ( !stack.isEmpty() )
        {
            TreeEntry entry = stack.pop();
            int partiallyChecked = 0;
            int checked = 0;
            List<TreeEntry> children = entry.getChildren();
            for ( Iterator<TreeEntry> iterator = children.iterator(); iterator.hasNext(); )
            {
                TreeEntry child = iterator.next();
                CheckState childCheckState = child.getCheckState();
                if( childCheckState == CheckState.CHECKED )
                {
                    checked++;
                }
                else if( childCheckState == CheckState.PARTIALLY_CHECKED )
                {
                    partiallyChecked++;
                }
            }
            if ( (checked+ partiallyChecked) == 0 )
            {
                entry.setCheckState( CheckState.UNCHECKED );
            }
            else if ( checked == entry.getChildren().size() && partiallyChecked== 0 )
            {
                entry.setCheckState( CheckState.CHECKED );
            }
            else
            {
                entry.setCheckState( CheckState.PARTIALLY_CHECKED );
            }
            // Pushing the parent only after this entry is recomputed means each level reads the
            // updated states of the level below.
            if( entry.getParent() != null )
            {
                stack.push( entry.getParent() );
            }

            updateCheckState( entry );
        }
        fieldTree.getTree().redraw();
    }

    // True when every selected entry is checked, and also for an empty selection.
    protected boolean allChecked()
    {
        boolean allChecked = true;
        for ( final Iterator iterator = getSelection().iterator(); iterator
                .hasNext(); )
        {
            final TreeEntry element = (TreeEntry)iterator.next();
            if ( !element.isChecked() )
            {
                allChecked = false;
                break;
            }
        }
        return allChecked;
    }

    // Registers the tree's shortcuts in one table that a single key listener dispatches.
    private void bindKeys( CheckboxTreeViewer viewer )
    {
        ShortcutTable map = new ShortcutTable();
        // Ctrl/Cmd+Shift+F adds a field, while Ctrl/Cmd+F without Shift moves focus to the filter
        // box; the two are separate combinations.
        map.bindCombination( SWT.MOD1 | SWT.MOD2, 'f' ).setAction( () -> addCustomField() );
        map.bindCombination( SWT.MOD1, 't' ).setAction( () -> checkSelected( true ) );
        map.bindCombination( SWT.MOD1, 'u' ).setAction( () -> checkSelected( false ) );
        // Select-all selects only the root's direct children, not deeper entries.
        map.bindCombination( SWT.MOD1, 'a' ).setAction( () -> viewer.setSelection( new StructuredSelection( rootNode.getChildren() ) ) );
        map.bindKey( SWT.DEL ).setAction( () -> removeCustomField() );
        map.bindCombination( SWT.MOD1, 'f' ).setAction( () -> {
            if ( !UiThread.isDisposed( filterBox ) )
            {
                filterBox.setFocus();
            }
        } );
        viewer.getTree().addKeyListener( new TreeKeyShortcutListener( this, map ) );
    }

    // Sorts through the subclass, then selects the matching combo entry by name so the combo
    // reflects the sort.
    protected void sortBy( t3.utils.docsview.tableview.SortOrder type )
    {
        applySort( type );
        sortCombo.select( sortCombo.indexOf( type.name() ) );
    }

    // Only replaces the reference; the tree is rebuilt on the next load or reload.
    public void setSource( ExportNode source )
    {
        this.source = source;
    }

    /**
     * Loads the fields of the source (scanned when the source can be scanned, else those of its
     * first document) and checks the given paths, or every field when none are given. The
     * callback gets the scan's mapping, null without a scan.
     */
    public void load( ExportFilterSettings exportFilterSettings, List fieldPaths, Consumer onLoaded )
    {
        // For a scannable source, the paths are checked only when the scan sends false. That
        // happens after both a finished and a failed scan, so onLoaded is called in either case.
        if ( source instanceof ScannableExportNode )
        {
            startScan( exportFilterSettings, null, done -> {
                if ( Boolean.FALSE.equals( done ) )
                {
                    checkPaths( fieldPaths );
                    onLoaded.accept( sortField );
                }
            } );
            return;
        }
        // Reading the first document happens on the UI thread and blocks it until the read
        // finishes.
        showDocument( readFirstDocument() );
        checkPaths( fieldPaths );
        onLoaded.accept( null );
    }

    /** Loads the fields again, keeping the checks of the given selection (all checked without one). */
    public void reload( ExportFilterSettings exportFilterSettings, TreeEntry selectedEntries )
    {
        // For a scannable source, the saved selection is applied inside the scan's finished
        // callback, once the new tree exists.
        if ( source instanceof ScannableExportNode )
        {
            startScan( exportFilterSettings, selectedEntries );
            return;
        }
        showDocument( readFirstDocument() );
        if ( selectedEntries != null )
        {
            rootNode.mergeFrom( selectedEntries );
            updateNode( rootNode );
        }
        else
        {
            checkAll( true );
        }
    }

    /** Shows a selection made before, without loading the fields. */
    public void restoreSelection( TreeEntry selection )
    {
        updateNode( selection );
    }

    // Disabling the host disables both pages and all their children together.
    public void setActive( boolean active )
    {
        pageHost.setEnabled( active );
    }

    // Checks each leaf whose path is in the list and unchecks the rest; a null or empty list
    // checks everything. Entries above the leaves are not set here and are left to
    // updateNode(rootNode).
    private void checkPaths( List fieldPaths )
    {
        if ( fieldPaths == null || fieldPaths.isEmpty() )
        {
            checkAll( true );
            return;
        }
        for ( TreeEntry leaf : (List<TreeEntry>) rootNode.getLeaves() )
        {
            leaf.setCheckState( fieldPaths.contains( leaf.getPath() ) ? CheckState.CHECKED : CheckState.UNCHECKED );
        }
        updateNode( rootNode );
    }

    /** The source's first document, read on the panel's connection; empty when there is none. */
    private Document2 readFirstDocument()
    {
        try
        {
            // A null connection is passed on as a null provider instead of being wrapped.
            Connection2 connection = (Connection2) connectionSupplier.get();
            for ( Object set : source.collectValues( t3.utils.export.node.ExportRequestFactory.create(
                    connection == null ? null : new t3.utils.connman.provider.FixedConnectionProvider( connection ), 1, 0, false, null, null ) ) )
            {
                t3.utils.pylo.export.QueryResultSet resultSet = (t3.utils.pylo.export.QueryResultSet) set;
                try
                {
                    // Preparation messages are ignored because the panel shows no progress for
                    // this read.
                    resultSet.prepare( message -> { } );
                    t3.utils.pylo.export.ResultCursor cursor = resultSet.openCursor();
                    if ( cursor.hasNext() )
                    {
                        return cursor.next();
                    }
                }
                finally
                {
                    resultSet.close();
                }
            }
        }
        catch ( Exception e )
        {
            org.pmw.tinylog.Logger.error( e, "Could not read the fields of " + source.getLabel() );
        }
        return new Document2();
    }


    /**
     * Clear the filtering text field and clear the filtering predicate.
     * @return true if the filter was modified, false otherwise.
     */
    public boolean clearFilter()
    {
        // Does nothing, and returns false, when the box is disposed or no filter predicate is
        // active.
        if( !UiThread.isDisposed( filterBox ) && filterBox.getFilterPredicate().isPresent() )
        {
            filterBox.clear();
            // The refresh shows the tree after the filter is cleared, and focus returns to it for
            // keyboard use.
            fieldTree.refresh();
            fieldTree.getTree().setFocus();
            return true;
        }

        return false;
    }


    protected abstract void applySort( t3.utils.docsview.tableview.SortOrder sort );
    protected abstract void showDocument( Document2 document );
    protected abstract void updateNode( TreeEntry node );

    // Public way in to the subclass's updateNode, for redrawing one entry from outside the panel.
    public void refreshNode( TreeEntry node )
    {
        updateNode( node );
    }

}
