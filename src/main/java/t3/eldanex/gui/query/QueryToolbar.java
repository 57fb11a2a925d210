package t3.eldanex.gui.query;

import com.mongodb.client.model.Collation;

import java.io.File;
import java.nio.charset.Charset;
import java.nio.file.Files;
import java.util.Map;
import java.util.Optional;
import java.util.function.BiConsumer;
import java.util.function.Consumer;
import java.util.function.Supplier;
import java.util.regex.Pattern;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.ToolBar;
import org.eclipse.swt.widgets.ToolItem;
import org.pmw.tinylog.Logger;

import app.eldanex.gui.LoadFileToolItem;
import t3.eldanex.gui.aggregation.CodeEditDialog;
import t3.eldanex.gui.bookmarks.Bookmark;
import t3.eldanex.gui.bookmarks.ItemManager;
import app.utils.AppFeature;
import app.utils.AppInfo;
import app.utils.FieldLookup;
import app.utils.FileFilters;
import app.utils.FileType;
import app.utils.FindQueryPart;
import app.utils.QueryEditorHolder;
import app.utils.QueryException;
import app.utils.QueryFormatter;
import t3.utils.bookmark.ui.BookmarkOwner;
import t3.utils.bookmark.ui.QueryContext;
import t3.utils.bookmark.ui.QueryTabType;
import t3.utils.codec.json.reader.JsonReader;
import t3.utils.collectionview.FindQueryBuilder;
import t3.utils.collectionview.QueryBookmark;
import t3.utils.collectionview.QueryHistory;
import t3.utils.gui.dialogs.MessageDialogs;
import t3.utils.gui.icons.IconKey;
import t3.utils.gui.icons.IconManager;
import t3.utils.gui.theming.ThemeColors;
import t3.utils.mongoquery.FindQuery;
import t3.utils.swt.FileChooser;
import t3.utils.swt.GridDataBuilder;
import t3.utils.swt.UiThread;
import t3.utils.swt.WidgetFactory;

/**
 * Implements a Toolbar for the Find Query
 * and the actions pertaining to it
 */
public class QueryToolbar {

    /**
     * Root of the toolbar; it is package visible so listeners can reach its shell.
     */
    Composite container;

    private QueryEditorHolder queryPanel;

    /**
     * Supplies the string passed first to QueryFormatter when copying; it is cast to String there.
     */
    private Supplier queryProvider;
    /**
     * Run after every change applied through this toolbar, so the owner can react.
     */
    private Runnable onChange;

    // a query document wrapped in braces
    private final Pattern queryPattern = Pattern.compile("\\A\\s*\\{.*\\}\\s*\\z", Pattern.DOTALL);

    private LoadFileToolItem toolbarRunner;
    private ToolItem pasteItem;

    /**
     * Instantiates a new Query toolbar.
     *
     * @param source the source
     * @param onChange the on change
     * @param query the query
     */
    public QueryToolbar(Composite source, Runnable onChange, Supplier query) {
        this.queryProvider = query;
        this.onChange = onChange;

        // Builds immediately, so queryPanel and the items exist once the constructor returns.
        build(source);
    }

    /**
     * Builds the toolbar
     *
     * @param source the source
     */
    public void build(Composite source) {
        container = new Composite(source, SWT.NONE);
        container.setLayout(t3.utils.swt.LayoutFactory.fillDefaults().spacing(0, 0).build());
        container.setLayoutData(GridDataBuilder.create().align(SWT.FILL, SWT.FILL).grab(true, true).span(2, 1).build());
        container.setBackground(ThemeColors.getPanelBackground());

        // create a toolbar
        ToolBar toolbar = WidgetFactory.TOOLBAR.create(container);
        toolbar.setBackground(ThemeColors.getPanelBackground());

        // item to open queries
        toolbarRunner = new LoadFileToolItem(toolbar,
                ItemManager.FIND, this::exportQuery,
                this::openFile, (Consumer<QueryBookmark>) this::applyStored);

        // item to copy the query
        ToolItem copyItem = new ToolItem(toolbar, SWT.PUSH);
        copyItem.setImage(IconManager.getImage(IconKey.Copy));
        copyItem.setText("Copy query to clipboard");
        copyItem.addSelectionListener(new CopyListener(this));

        // item to paste the query
        pasteItem = new ToolItem(toolbar, SWT.PUSH);
        pasteItem.setImage(IconManager.getImage(IconKey.Paste));
        pasteItem.setText("Paste query from clipboard");
        pasteItem.addSelectionListener(new PasteListener(this));

        UiThread.addSeparator(container);

        // add the query panel
        queryPanel = new QueryEditorHolder(container, true, false,
                onChange, ThemeColors.getPanelBackground(), null);
    }

    /**
     * the Files manager will be opened and a file selected
     */
    public void openFile() {
        if (!app.utils.AppInfo.checkFeature(container.getShell(), app.utils.AppFeature.VALUE_SEARCH)) {
            return;  // method level check
        }

        // the file type whose filters the dialog uses
        final FileType fileType = FileType.DEFAULT;
        FileFilters[] filters = fileType.getFilters();

        try {
            FileChooser dialog = new FileChooser(UiThread.getDisplay().getActiveShell(),
                    "Open " + fileType.getName());

            // set the filters
            dialog = dialog.setFilters(filters);

            File file = dialog.open();
            if (file != null) {
                // Read with the platform default charset, so files in other encodings may decode
                // differently.
                pasteQuery(Files.readString(file.toPath(), Charset.defaultCharset()));
            } //end if file is not null

            // we changed something so run the runnable flag
            onChange.run();
        } catch (Exception e) {
            // Read and paste failures end up here; the error is shown to the user and also logged.
            MessageDialogs.showError(
                    UiThread.getDisplay().getActiveShell(),
                    "Execution Error",
                    "Could not execute the operation. Please try again.",
                    e
            );

            Logger.error(e, "Could not execute the operation. Please try again.");
        }
    }

    /**
     * Paste query.
     *
     * @param text the text
     */
    final void pasteQuery(final String text) {
        try {
            // if JSON start and end brackets are present
            if (queryPattern.matcher(text).matches()) {
                // Parses only to validate; a syntax error throws into the catch below, and the
                // result is not used.
                new JsonReader().parse(text, true);

                // keep everything else unchanged
                queryPanel.setQuery(text,
                        queryPanel.getProjection(),
                        queryPanel.getSort(),
                        queryPanel.getSkip(),
                        queryPanel.getLimit(),
                        queryPanel.isAllowDiskUse(),
                        queryPanel.getCollation());
            } else {
                // Non-braced text goes through the find query parser, which may set every query
                // part.
                final FindQuery query = FindQueryBuilder.parse(text);

                // check if query is valid
                if(query == null) {
                    // A null parse result is turned into an exception so it gets the same error
                    // dialog as a syntax error.
                    throw new Exception();
                }
                // update query manager
                queryPanel.applyQuery(query);
            }

            // we changed something so run the runnable flag
            onChange.run();
        } catch (Exception ex) {
            Logger.error("A paste from clipboard error occured");
            // The failing text is passed to the dialog so the user can see and fix it.
            new CodeEditDialog(
                    UiThread.getDisplay().getActiveShell(),
                    "Failed to paste",
                    "Failed to paste query\n\nSyntax Error:\n" + ex,
                    text).open();
        }
    }

    /**
     * Copy query.
     */
    public void copyQuery() {
        Map fieldMap = queryPanel.getErrors();
        // Gathers only the failing parts (filter, projection, sort), joined with ", " in the text
        // and newlines in the header.
        if (!fieldMap.isEmpty()) {
            String emptyQuery = "";
            String header = "";
            if (fieldMap.containsKey(FindQueryPart.QUERY)) {
                emptyQuery += queryPanel.getFilter();
                header += FindQueryPart.QUERY.getDescription() + ": " + fieldMap.get(FindQueryPart.QUERY);
            }
            if (fieldMap.containsKey(FindQueryPart.PROJECTION)) {
                emptyQuery += (emptyQuery.isEmpty() ? "" : ", ") + queryPanel.getProjection();
                header += (header.isEmpty() ? "" : "\n") +  FindQueryPart.PROJECTION.getDescription() + ": " + fieldMap.get(FindQueryPart.PROJECTION);
            }
            if (fieldMap.containsKey(FindQueryPart.SORT)) {
                emptyQuery += (emptyQuery.isEmpty() ? "" : ", ") + queryPanel.getSort();
                header += (header.isEmpty() ? "" : "\n") +  FindQueryPart.SORT.getDescription() + ": " + fieldMap.get(FindQueryPart.SORT);
            }

            new CodeEditDialog(
                    UiThread.getDisplay().getActiveShell(),
                    "Failed to copy",
                    "Failed to copy query\n\nSyntax Error:\n" + header,
                    emptyQuery).open();
        } else {
            // The queryProvider value is cast to String, so the supplier must return a String.
            app.utils.ClipboardUtils.copyText(QueryFormatter.format((String) queryProvider.get(),
                    queryPanel.getFilter(),
                    queryPanel.getProjection(),
                    queryPanel.getSort(),
                    queryPanel.getSkip(),
                    queryPanel.getLimit(),
                    queryPanel.isAllowDiskUse(),
                    queryPanel.getCollation()));
        }

    } //end copyQuery

    /**
     * Dispose the toolbar.
     */
    public void dispose() {
        // Guarded so that calling dispose twice, or after the parent is gone, does nothing.
        if(!UiThread.isDisposed(container)) {
            container.dispose();
        }
    }

    /**
     * Apply query too the text zones.
     *
     * @param filter the filter
     * @param projection the projection
     * @param sort the sort
     * @param skip the skip
     * @param limit the limit
     * @param allowDiskUse the allow disk usage flag
     * @param collation the collation
     */
    public void applyQuery(String filter,
                           String projection,
                           String sort, int skip, int limit, boolean allowDiskUse, Collation collation) {

        // write the query
        queryPanel.setQuery(filter, projection, sort, skip, limit, allowDiskUse, collation);
    }

    /**
     * Gets filter query
     *
     * @return the filter
     */
    public String getFilter() {
        return queryPanel.getFilter();
    }

    /**
     * Gets projection query
     *
     * @return the projection
     */
    public String getProjection() {
        return queryPanel.getProjection();
    }

    /**
     * Gets sort query
     *
     * @return the sort
     */
    public String getSort() {
        return queryPanel.getSort();
    }

    /**
     * Gets skip
     *
     * @return the skip
     */
    public int getSkip() {
        return queryPanel.getSkip();
    }

    /**
     * Gets limit
     *
     * @return the limit
     */
    public int getLimit() {
        return queryPanel.getLimit();
    }

    /**
     * Sets editable state
     *
     * @param value the value
     */
    public void setEditableState(boolean value) {
        queryPanel.setEditable(value);
    }

    /**
     * Gets error map.
     *
     * @return the map with errors in format key FindQueryPart type and Text
     */
    public Map getFieldMap() {
        return queryPanel.getErrors();
    }

    //
    // EXTERNAL API
    //

    /**
     * Sets toolbar items enabled state.
     *
     * @param state the state
     */
    public void setEnabled(boolean state) {
        // The copy item is not toggled, so copying stays possible while the toolbar is disabled.
        toolbarRunner.setEnabled(state);
        pasteItem.setEnabled(state);

        // query slots states
        queryPanel.setEnabled(state);
    }

    /**
     * Replaces every query part from a bookmark, converting its collation spec, then reports the
     * change.
     */
    private void applyStored(QueryBookmark query) {
        Collation collation;
        try {
            collation = FieldLookup.toCollation(query.getCollationSpec());
        } catch (QueryException e) {
            throw new IllegalArgumentException(e.getMessage(), e);
        }
        queryPanel.setQuery(query.getFilter(),
                query.getProjection(),
                query.getSort(),
                query.getSkip(),
                query.getLimit(),
                query.isAllowDiskUse(),
                collation);

        // we changed something so run the runnable flag
        onChange.run();
    }

    /**
     * Export query.
     */
    public void exportQuery() {
        // Returns silently when the feature is missing, unlike openFile and paste, which use
        // checkFeature.
        if(!AppInfo.hasFeature(AppFeature.SAVED_QUERIES_AND_HISTORY)) {
            return;  // method level check
        }

        new BookmarkOwner(
                container.getShell(),
                QueryContext.EXPORT_QUERY_TAB,
                QueryTabType.BOOKMARK,
                Optional.empty(),
                QueryHistory.getInstance(),
                ItemManager.FIND,
                (BiConsumer<Bookmark, Boolean>) (k, v) -> applyStored((QueryBookmark) k),
                null,
                null
        ).open();
    }
}
