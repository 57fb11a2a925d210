package app.eldanex.gui;

import java.util.Optional;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.Text;
import org.pmw.tinylog.Logger;

import com.google.common.base.Strings;

import app.utils.connman.Connection2;
import t3.utils.state.ActionCallback;
import t3.utils.state.TabContext;
import t3.utils.swt.GridDataBuilder;
import t3.utils.swt.LayoutFactory;
import t3.utils.swt.UiThread;

/**
 * The bar above a tab that shows the connection, database and collection (view or GridFS bucket)
 * the tab works on, optionally followed by the name of what the tab shows of it (e.g. "Indexes").
 * With {@link ScopeKind#COLLECTION_MODIFIABLE} the collection name can be typed in. Its saved
 * state is a {@link DatabaseInfoBar}.
 */
public class BucketSelector extends ConnectionBarComposite implements ActionCallback {

    /** Columns of the bar: one row holding all breadcrumb controls. */
    private static final int COLUMNS = 18;

    /** Text of the hover tooltip over the bar's names, read by {@link TooltipHoverListener}. */
    String tooltipText = "";

    private Label serverLabel;
    private Label databaseLabel;
    private Label collectionLabel;
    private Text collectionText;
    private Label viewLabel;
    /**
     * Set only by showMissingConnection and cleared only when a non-null connection is set, so
     * clearSelection keeps it.
     */
    private boolean missingConnection;
    /**
     * Character count for the editable collection name; -1 means unset, and applyMinimumWidth then
     * does nothing.
     */
    private int minimumWidth = -1;

    protected BucketSelector(Composite parent, Connection2 connection, String database, String collection,
            Optional<String> selectedName) {
        super(parent, SWT.NONE, connection, database, collection, selectedName);
        // The row layout has COLUMNS cells, so all breadcrumb rows sit side by side with 2 pixels
        // between them and no margins.
        setLayout(LayoutFactory.create().numColumns(COLUMNS).equalWidth(false).margins(0, 0).spacing(2, 0).build());
    }

    /**
     * Restores a bar from its saved state; the tab sets its connection once it is connected again.
     */
    public BucketSelector(DatabaseInfoBar state, TabContext context) {
        // The connection starts null; the tab supplies it later through setConnection or
        // initConnection.
        this((Composite) context.get("parent"), null, (String) state.get("database"),
                (String) state.get("collection"), Optional.ofNullable((String) state.get("selectedName")));
        Object scope = state.get("scope");
        // State saved without a mode restores as COLLECTION; valueOf throws
        // IllegalArgumentException for a name that is not a ScopeKind constant.
        initContents(scope == null ? ScopeKind.COLLECTION : ScopeKind.valueOf(scope.toString()));
    }

    /**
     * Builds the bar for the connection, database and collection (or bucket) of the given kind,
     * with the name of the shown part when present.
     */
    public static BucketSelector create(Composite parent, Connection2 connection, String database,
            String collection, ScopeKind scopeKind, Optional<String> selectedName) {
        BucketSelector selector = new BucketSelector(parent, connection, database, collection, selectedName);
        selector.initContents(scopeKind);
        // refreshContent does nothing while getMode() is null, so it runs only after initContents.
        selector.refreshContent();
        return selector;
    }

    @Override
    public DatabaseInfoBar getState() {
        DatabaseInfoBar state = new DatabaseInfoBar();
        state.put("database", getDatabaseName());
        state.put("collection", getCollectionName());
        // A null mode is saved as null, which the restoring constructor reads back as COLLECTION.
        state.put("scope", getMode() == null ? null : getMode().name());
        state.put("selectedName", getSelectedName());
        return state;
    }

    // ---- rows

    @Override
    protected Composite createServerComposite() {
        Composite composite = createRowComposite(this);
        serverLabel = new Label(composite, SWT.NONE);
        addTooltip(serverLabel);
        return composite;
    }

    @Override
    protected Composite createDatabaseComposite() {
        Composite composite = createRowComposite(this);
        databaseLabel = new Label(composite, SWT.NONE);
        addTooltip(databaseLabel);
        return composite;
    }

    @Override
    protected Composite createTypeComposite(ScopeKind scopeKind) {
        Composite composite = createRowComposite(this);
        if (ScopeKind.COLLECTION_MODIFIABLE.equals(scopeKind)) {
            collectionText = new Text(composite, SWT.BORDER);
            // The connection group is the collection name (see getCollectionName).
            collectionText.setText(Strings.nullToEmpty(getConnectionGroup()));
            collectionText.setLayoutData(GridDataBuilder.create().align(SWT.FILL, SWT.CENTER).grab(true, false).build());
            collectionText.addModifyListener(e -> {
                // Typed names become the bar's collection; the type row shows once one is set.
                if (!collectionText.getText().equals(Strings.nullToEmpty(getConnectionGroup()))) {
                    setConnectionGroupValue(collectionText.getText());
                    fireChanged();
                }
            });
            // setMinimumWidth may have run before this field existed, so the stored width is
            // applied now.
            applyMinimumWidth();
        } else {
            collectionLabel = new Label(composite, SWT.NONE);
            addTooltip(collectionLabel);
        }
        return composite;
    }

    @Override
    protected Composite createViewComposite() {
        Composite composite = createRowComposite(this);
        viewLabel = new Label(composite, SWT.NONE);
        viewLabel.setText(Strings.nullToEmpty(getSelectedName()));
        return composite;
    }

    private Composite createRowComposite(Composite parent) {
        Composite composite = new Composite(parent, SWT.NONE);
        composite.setLayout(LayoutFactory.create().numColumns(1).margins(0, 0).build());
        composite.setLayoutData(GridDataBuilder.create().align(SWT.FILL, SWT.CENTER).build());
        return composite;
    }

    private void addTooltip(Control control) {
        control.addMouseTrackListener(new TooltipHoverListener(this, control));
    }

    /**
     * Shows the current connection, database and collection in the bar.
     */
    @Override
    public void refreshContent() {
        // Labels exist only after initContents has built the rows, and a disposed bar has nothing
        // left to update.
        if (isDisposed() || getMode() == null) {
            return;
        }
        Connection2 connection = getConnection();
        setText(serverLabel, connection == null ? "" : Strings.nullToEmpty(connection.getDisplayName()));
        setText(databaseLabel, getDatabaseName());
        // In COLLECTION_MODIFIABLE mode collectionLabel is null; setText skips null and disposed
        // labels.
        setText(collectionLabel, getCollectionName());
        // Writing the field only when it differs avoids a modify event and keeps the caret while
        // the user types.
        if (collectionText != null && !collectionText.isDisposed()
                && !collectionText.getText().equals(Strings.nullToEmpty(getCollectionName()))) {
            collectionText.setText(Strings.nullToEmpty(getCollectionName()));
        }
        setText(viewLabel, getSelectedName());
        // The database row (icon and separator) shows only with a database name.
        setControlExcluded(getDatabaseLabel(), Strings.isNullOrEmpty(getDatabaseName()));
        // Both the database label and the separator before it are excluded when the name is null
        // or empty.
        setControlExcluded(serverSeparator, Strings.isNullOrEmpty(getDatabaseName()));
        tooltipText = Strings.nullToEmpty(Connection2.describe(connection, getDatabaseName(), getCollectionName()));
        updateTypeVisibility();
    }

    /**
     * Shows the name (or the absence) of the connection and its server icon.
     */
    private void refreshConnectionName() {
        if (isDisposed() || getMode() == null) {
            return;
        }
        // The placeholder shows only while the flag is set and no connection has replaced the
        // missing one.
        if (missingConnection && getConnection() == null) {
            setDisplayName("Connection missing");
        } else {
            updateDisplayName();
        }
        updateServerIcon();
    }

    private static void setText(Label label, String text) {
        if (label != null && !label.isDisposed()) {
            label.setText(Strings.nullToEmpty(text));
        }
    }

    // ---- connection

    /**
     * Sets the connection the tab works on and shows it.
     */
    @Override
    public void setConnection(Connection2 connection) {
        super.setConnection(connection);
        // A null connection leaves the flag as it is, so a missing connection stays reported after
        // it is cleared.
        if (connection != null) {
            missingConnection = false;
        }
        // The server name and icon are refreshed first, then the labels and the tooltip text.
        refreshConnectionName();
        refreshContent();
    }

    /**
     * Sets the connection the bar is first shown with; a null connection leaves the bar as it is.
     */
    public void initConnection(Connection2 connection) {
        if (connection != null) {
            setConnection(connection);
        }
    }

    /**
     * Shows the connection again after it (or its settings) changed.
     */
    public void updateConnection(Connection2 connection) {
        setConnection(connection);
        layout(true, true);
    }

    @Override
    public void onConnectionChanged(Connection2 connection) {
        updateConnection(connection);
    }

    /**
     * Shows that the connection the tab was saved with is not there (any more).
     */
    public void showMissingConnection() {
        missingConnection = true;
        refreshConnectionName();
        refreshContent();
        layout(true, true);
    }

    /**
     * Selects the connection of the bar.
     */
    public void select(Connection2 connection) {
        setConnection(connection);
    }

    /**
     * True when the bar has a connection selected.
     */
    public boolean hasSelection() {
        return getConnection() != null;
    }

    /**
     * Clears the selected connection.
     */
    public void clearSelection() {
        setConnection(null);
        layout(true, true);
    }

    // ---- database

    public String getDatabaseName() {
        return getConnectionName();
    }

    public String getDatabase() {
        return getDatabaseName();
    }

    public void setDatabaseName(String database) {
        setConnectionNameValue(database);
        refreshContent();
        fireChanged();
    }

    public void setDatabase(String database) {
        setDatabaseName(database);
    }

    public void selectDatabase(String database) {
        setDatabaseName(database);
        layout(true, true);
    }

    // ---- collection or bucket

    public String getCollectionName() {
        return getConnectionGroup();
    }

    public String getCollection() {
        return getCollectionName();
    }

    public String getBucketName() {
        return getCollectionName();
    }

    public void setCollectionName(String collection) {
        setConnectionGroupValue(collection);
        refreshContent();
        fireChanged();
    }

    public void setCollection(String collection) {
        setCollectionName(collection);
    }

    /**
     * Sets the collection (the path of the source within its database).
     */
    public void setPath(String path) {
        setCollectionName(path);
    }

    public void setBucket(String bucket) {
        setCollectionName(bucket);
    }

    public void selectBucket(String bucket) {
        setCollectionName(bucket);
        layout(true, true);
    }

    /**
     * Shows the bar again with its current values.
     */
    public void refresh() {
        refreshContent();
        layout(true, true);
    }

    /**
     * Reads the number of documents of the collection in the background and shows it in the
     * tooltip of the bar.
     */
    public void refreshStatistics() {
        // Values are captured before the thread starts, so the query uses what the bar showed at
        // the call.
        final Connection2 connection = getConnection();
        final String database = getDatabaseName();
        final String collection = getCollectionName();
        refreshContent();
        if (connection == null || Strings.isNullOrEmpty(database) || Strings.isNullOrEmpty(collection)) {
            return;
        }
        // Taken after refreshContent, so the count is appended to the current description rather
        // than an older one.
        final String description = tooltipText;
        Thread thread = new Thread(() -> {
            try {
                // estimatedDocumentCount reads collection metadata instead of counting documents,
                // so it can differ from an exact count.
                long count = connection.getDatabase(database).getCollection(collection).estimatedDocumentCount();
                // Widgets may only be touched on the UI thread, so the tooltip is set there.
                UiThread.asyncExec(this, () -> {
                    // Shows the figure only while the bar still shows the same collection.
                    if (collection.equals(getCollectionName()) && database.equals(getDatabaseName())) {
                        tooltipText = description + "\n" + count + (count == 1 ? " document" : " documents");
                    }
                });
            } catch (RuntimeException e) {
                // On failure the tooltip keeps the description without a count.
                Logger.warn(e, "Cannot read the statistics of {}.{}", database, collection);
            }
        }, "collection-statistics");
        // A daemon thread does not keep the JVM alive if the application exits during the query.
        thread.setDaemon(true);
        thread.start();
    }

    // ---- listeners

    /**
     * The editable collection name gets at least this many characters of room.
     */
    public void setMinimumWidth(int characters) {
        this.minimumWidth = characters;
        applyMinimumWidth();
    }

    private void applyMinimumWidth() {
        if (minimumWidth < 0 || collectionText == null || collectionText.isDisposed()) {
            return;
        }
        GC gc = new GC(collectionText);
        try {
            // The width is the average character width times the count, rounded up. For example,
            // 7.5 px × 20 characters = 150 px.
            int width = (int) Math.ceil(gc.getFontMetrics().getAverageCharacterWidth() * minimumWidth);
            // The cast relies on the GridData set when the field was created.
            GridData data = (GridData) collectionText.getLayoutData();
            data.minimumWidth = width;
            data.widthHint = width;
        } finally {
            // A GC holds a native resource and must be disposed even if measuring fails.
            gc.dispose();
        }
    }

    /**
     * Called when the database or collection name of the bar changes.
     */
    public void addModifyListener(ModifyListener listener) {
        // Listeners receive the Event that fireChanged sends, wrapped as a ModifyEvent.
        addListener(SWT.Modify, e -> listener.modifyText(new ModifyEvent(e)));
    }

    /**
     * Called (as an SWT.Selection event on the bar) when the database or collection selected in
     * the bar changes.
     */
    public void addSelectionChangedListener(Listener listener) {
        addListener(SWT.Selection, listener);
    }

    private void fireChanged() {
        if (isDisposed()) {
            return;
        }
        Event event = new Event();
        event.widget = this;
        event.text = getCollectionName();
        // Both listener kinds get the same event, Modify first, with the collection name as its
        // text.
        notifyListeners(SWT.Modify, event);
        notifyListeners(SWT.Selection, event);
    }

    @Override
    public String toString() {
        return "BucketSelector[" + getDatabaseName() + "." + getCollectionName() + "]";
    }
}
