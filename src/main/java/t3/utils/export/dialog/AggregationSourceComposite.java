/*
 * Provides the export panel for an aggregation-query source: a toolbar for editing, history, copy
 * and paste, and a tree that mirrors the source's filter, group-by and sort. The superclass
 * constructor calls buildUi, which reads the unit's source and wires the toolbar, while update
 * re-reads that source and refreshes the tree and the server-dependent items. A paste from the
 * clipboard, a history entry, a bookmark or a file each ends in pasteQuery, which parses the text,
 * settles the collection name, writes the query into the source and fires onChange.
 */
package t3.utils.export.dialog;

import java.util.Optional;
import java.util.UUID;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.ToolBar;
import org.eclipse.swt.widgets.ToolItem;

import app.eldanex.gui.LoadFileToolItem;
import t3.eldanex.gui.callbacks.ActionCallback;
import t3.eldanex.gui.callbacks.LoadDialogCallback;
import t3.eldanex.gui.editor.aggregate.AggregationParser;
import t3.eldanex.gui.aggregation.CodeEditDialog;
import t3.eldanex.gui.bookmarks.ItemManager;
import app.utils.AppFeature;
import app.utils.AppInfo;
import app.utils.ClipboardUtils;
import app.utils.SourceKind;
import app.utils.TreeViewHost;
import t3.utils.export.format.ExportUnit;
import t3.utils.export.node.AggregateQuerySource;
import t3.utils.export.node.ExportNode;
import t3.utils.gui.icons.IconKey;
import t3.utils.gui.icons.IconManager;
import t3.utils.bookmark.ui.QueryContext;
import t3.utils.bookmark.ui.BookmarkOwner;
import t3.utils.bookmark.ui.QueryTabType;
import t3.utils.mongoquery.AggregateQuery;
import t3.utils.views.AggregationHistory;
import t3.utils.swt.UiThread;
import t3.utils.swt.WidgetFactory;

/** A panel that shows the view of the current source. */
public class AggregationSourceComposite extends ExportSourceComposite implements ActionCallback, LoadDialogCallback {

    /**
     * Assigned in buildUi, which runs from the superclass constructor before this constructor's
     * body; the assignments survive only because these fields have no initializers, since an
     * initializer would overwrite them after buildUi returns.
     */
    TreeViewHost collectionTree;

    /** The aggregation query export node. */
    AggregateQuerySource exportQuery;
    
    /** The item for opening the editor dialog. */
    private ToolItem editItem;
    
    /** The item for pasting queries from the clipboard. */
    private ToolItem pasteItem;

    /** A file history item. */
    private LoadFileToolItem historyButton;
    
    /** Creates a new aggregation source panel.
     * 
     *  @param parent       the parent component {@link Composite}
     *  @param style        the component style
     *  @param collectionExport a document collection export unit
     *  @param onChange     the callback invoked when the source changes
     */
    public AggregationSourceComposite(Composite parent, int style, ExportUnit collectionExport, Runnable onChange) {
        super(parent, style, collectionExport, onChange);
    }
    
    /**
     * The cast throws ClassCastException unless the unit holds an AggregateQuerySource. Without a
     * server, the edit, history and paste items start disabled, while copy stays enabled.
     */
    @Override
    protected void buildUi() {
        
        // keep the aggregation query source of the unit
        this.exportQuery = (AggregateQuerySource)this.collection.getSource();
        final AggregateQuerySource query = this.exportQuery;
        boolean hasServer = (query.getServer() != null);
        
        ToolBar toolbar = (ToolBar) WidgetFactory.toolBarBuilder.create(this);
                
        editItem = new ToolItem(toolbar, SWT.PUSH);
        editItem.setImage(IconManager.getIcon(IconKey.Edit));
        editItem.setText("Open editor");
        editItem.setEnabled(hasServer);
        UiThread.applyTheme(toolbar);

        // The paste lambda reads the exportQuery field when it runs, so a source replaced later by
        // update supplies the connection ID.
        historyButton = new LoadFileToolItem(toolbar, ItemManager.AGGREGATION, this::onFinished, this::openLoadDialog, (agg) -> pasteQuery(exportQuery.getConnectionId(), agg.toString()));
        historyButton.setEnabled(hasServer);

        ToolItem copyItem = new ToolItem(toolbar, SWT.PUSH);
        copyItem.setImage(IconManager.getIcon(IconKey.Copy));
        copyItem.setText("Copy to clipboard");
        copyItem.addSelectionListener(new CopyListener(this));
        
        pasteItem = new ToolItem(toolbar, SWT.PUSH);
        pasteItem.setImage(IconManager.getIcon(IconKey.Paste));
        pasteItem.setText("Paste from clipboard");
        pasteItem.setEnabled(hasServer);
        pasteItem.addSelectionListener(new ClipboardPasteListener(this));

        collectionTree = new TreeViewHost(this);
        collectionTree.setQuery(query.getFilter(), query.getGroupBy(), query.getSort());
        
        editItem.addSelectionListener(new OpenEditorListener(this));
        
    }
    
    /** Refreshes the panel. */
    @Override
    public void update() {
        
        // Reassigning the field keeps the paste, history and load callbacks pointed at the unit's
        // current source; the copy item is not toggled here.
        this.exportQuery = (AggregateQuerySource)this.collection.getSource();
        final AggregateQuerySource exportQuery = this.exportQuery;
        boolean hasServer = (exportQuery.getServer() != null);

        collectionTree.setQuery(exportQuery.getFilter(), exportQuery.getGroupBy(), exportQuery.getSort());
        
        editItem.setEnabled(hasServer);
        historyButton.setEnabled(hasServer);
        pasteItem.setEnabled(hasServer);
        
    }
    
    /** Returns the preferred width. 
     * @return the preferred width*/
    @Override
    public int getPreferredWidth() {
        return 280;
    }

    @Override
    protected void loadFromFile(ExportNode sourceNode) {
        // When the feature check fails, no file chooser opens and the source stays unchanged.
        if (!AppInfo.checkFeature(getShell(), AppFeature.EXPORT_AGGREGATION_QUERY)) {
            return;
        }
        super.loadFromFile(sourceNode);
    }
    
    /** Puts the current query on the clipboard. */
    @Override
    public void copyToClipboard() {
        // The copied text is the source's tooltip string, read fresh from the unit rather than
        // from the cached field.
        ClipboardUtils.copyText(((AggregateQuerySource)collection.getSource()).getTooltip());
    }
    
    /** Pastes a query from the clipboard. */
    @Override
    public void pasteQuery(UUID connectionId, String queryText) {
        
        try {
            
            AggregationParser parser = new AggregationParser(queryText);
            // A null result from parse(false) is turned into a bare exception, so it reaches the
            // same error dialog as a real parse failure.
            AggregateQuery pasted = parser.parse(false);
            if (pasted == null)
                throw new Exception();
            
            String collectionName = collection.getSource().getCollectionName();
            // resolvePaste returns KEEP when the connection is unknown or the pasted query names
            // no collection or the current one; otherwise the user picks. For example, with
            // current collection orders and pasted users, SWITCH sets users, KEEP stays on orders,
            // and CANCEL leaves the source untouched.
            switch (resolvePaste(connectionId, pasted.getCollectionName())) {
            case SWITCH: collectionName = pasted.getCollectionName(); break;
            case CANCEL: return;
            default:                                
            }
            
            // Only the collection name, filter, projection and sort are written; the group-by
            // keeps its existing value when the tree is refreshed.
            AggregateQuerySource exportQuery = (AggregateQuerySource)collection.getSource();
            exportQuery.setCollectionName(collectionName);
            exportQuery.setFilter(pasted.getFilter());
            exportQuery.setProjection(pasted.getProjection());
            exportQuery.setSort(pasted.getSort());
                
            collectionTree.setQuery(exportQuery.getFilter(), exportQuery.getGroupBy(), exportQuery.getSort());
            // onChange runs only after the source and tree are updated, so listeners see the
            // pasted query.
            onChange.run();
            
        } catch (Exception e) {
            // Any exception above, including one from onChange, lands here, and the dialog shows
            // the exception text with the original query text.
            new CodeEditDialog(UiThread.getDisplay().getActiveShell(), "Failed to paste", "Failed to paste query\n\nSyntax Error:\n" + e, queryText).open();
        }
        
    }
    
    /** Returns the source kind handled by this composite 
     * @return the source kind */
    @Override
    public SourceKind getSourceKind() {
        return SourceKind.AGGREGATION;
    }
    
    @Override
    public void onFinished() {
        // The bookmark dialog opens only when a source is known and the saved-queries feature is
        // available; a chosen bookmark's string form is pasted against the source's connection.
        if (exportQuery != null && AppInfo.hasFeature(AppFeature.SAVED_QUERIES_AND_HISTORY)) {
            BookmarkOwner dialog = new BookmarkOwner(getShell(), QueryContext.EXPORT_AGGREGATION_TAB, QueryTabType.BOOKMARK, Optional.empty(), AggregationHistory.createDefault(),
                ItemManager.AGGREGATION, 
                (bookmark, close) -> pasteQuery(exportQuery.getConnectionId(), bookmark.toString()),
                null, null);
            dialog.open();
        }
    }
    
    @Override
    public void openLoadDialog() {
        // Loading goes through the current source, so the file text is pasted with that source's
        // connection ID.
        if (exportQuery != null) {
            loadFromFile(exportQuery);
        }
    }
    
}
