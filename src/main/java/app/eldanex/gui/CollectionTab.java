/*
 * Shows one database collection as a ViewTab and keeps its query, options and read-only lock
 * across sessions. New tabs come from create(), which runs the private constructor and then
 * initialize(). Saved tabs come from the package constructor, which restores everything right away
 * and again once the connection is available. captureState() writes the query.database and
 * query.collection keys that the restoring constructor reads back. Closing and collapsing both go
 * through confirmClose(), which asks first about unsaved JSON editors and then about an unsaved
 * query bookmark, and reports the outcome in the shared SaveRequest.
 */
package app.eldanex.gui;

import org.apache.commons.lang3.StringUtils;
import org.apache.commons.math3.util.Pair;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;

import t3.eldanex.gui.tour.FeatureTour;
import app.utils.SaveRequest;
import app.utils.TabTitles;
import t3.utils.shortcut.ActionId;
import app.utils.gui.Lifecycle;
import t3.utils.gui.dialogs.MessageDialogs;
import t3.utils.gui.dialogs.SaveChangesChoice;
import t3.utils.gui.dialogs.SaveDialog;
import t3.utils.jsoneditor.IdFilterBuilder;
import t3.utils.jsoneditor.JsonInputDialog;
import app.utils.indextree.DatabaseNode;
import app.utils.indextree.CollectionItem;
import t3.utils.store.AppSettings;
import t3.utils.ad.types.ExperimentGroup;
import t3.utils.state.AbstractQueryBuilder;
import t3.utils.state.TabContext;
import t3.utils.swt.UiThread;
import t3.utils.ar.tabs.ContentTabItem;

public final class CollectionTab extends ViewTab implements app.utils.Refreshable, app.utils.SavableTab, Lifecycle {

    private static final String TAB_NAME = "CollectionTab";

    /**
     * Turns query text into an id filter for toFilter(). Each constructor creates its own
     * instance.
     */
    private IdFilterBuilder model;

    /**
     * Builds a tab for a live connection. Callers go through create(), so initialize() runs on the
     * finished object.
     */
    private CollectionTab(Composite composite, AppWindow appWindow, app.utils.connman.Connection2 connection, ContentTabItem tabItem, String database, String collection) {
        super(composite, appWindow, connection, tabItem, database, collection);
        AppWindow.getInstance().getNavigator().register(this);
        // Each navigator registration is paired with an unregister when the tab is disposed.
        addDisposeListener(event -> AppWindow.getInstance().getNavigator().unregister(CollectionTab.this));
        updateTabTitle();
        restoreDefaultQuery();
        model = new IdFilterBuilder();
        if (AppSettings.getInstance().isTourEnabled()) {
            // asyncExec runs this after the pending UI events, by which time the tab may already
            // be disposed, hence the check before the visual query builder is switched off and
            // laid out again.
            Display.getCurrent().asyncExec(() -> {
                if (isDisposed()) {
                    return;
                }
                visualQueryBuilderOn = false;
                layoutVisualQueryBuilder();
            });
        }
        showFeatureTour();
    }

    /**
     * Restores a collection tab from its saved state; the connection-dependent
     * parts are restored once the connection is available.
     */
    CollectionTab(CollectionTabProvider state, TabContext context) {
        // The widget parent, window and tab item come from the restore context, and the database
        // and collection come from the saved state. No connection is passed yet.
        super((Composite) context.get("parent"),
              (AppWindow) context.get("appWindow"),
              null,
              (ContentTabItem) context.get("tabItem"),
              (String) state.get("query.database"),
              (String) state.get("query.collection"));
        this.model = new IdFilterBuilder();
        updateTabTitle();

        // This first pass fills in the controls before a connection exists.
        restoreQuery(state);
        restoreProjection(state);
        restoreLimit(state);
        restoreSort(state);
        restoreState(state);
        restoreWeights(state);
        restoreCollapsedState(state);

        // Once the connection is available, the deferred runnable binds it to the connection bar
        // and re-applies the saved projection. It then loads a sample document, re-applies query,
        // limit and sort, and refreshes the query options. Only after that does it hand the
        // connection, database and collection to the base class and set up auto-completions.
        restoreConnection(state, connection -> {
            getParent().redraw();
            deferRunnable(() -> {
                connectionBar.setConnection(connection);
                restoreProjection(state);
                loadSampleDocument();
                restoreQuery(state);
                restoreLimit(state);
                restoreSort(state);
                refreshQueryOptions();
                super.applyConnection(connection, (String) state.get("query.database"), (String) state.get("query.collection"));
                setupAutoCompletions();
            });
        });

        // A state without the aiHelperExpanded key leaves the AI helper unexpanded. The helper's
        // contents are restored either way.
        if ((Boolean) state.getOrDefault("aiHelperExpanded", false)) {
            layoutAiHelper();
        }
        restoreAiHelper(state);
    }

    /**
     * Entry point for new tabs: construction first, then initialize() on the complete object.
     */
    public static CollectionTab create(Composite composite, AppWindow appWindow, app.utils.connman.Connection2 connection, ContentTabItem tabItem, String database, String collection) {
        CollectionTab tab = new CollectionTab(composite, appWindow, connection, tabItem, database, collection);
        tab.initialize();
        return tab;
    }

    @Override
    protected void updateTabTitle() {
        ContentTabItem tabItem = getTabItem();
        if (UiThread.isGone(tabItem)) {
            return;
        }
        TabTitles.update(tabItem, app.utils.CollectionTabKind.COLLECTION, app.utils.connman.Connection2.databaseTitle(getConnection(), databaseName), app.utils.connman.Connection2.collectionTitle(getConnection(), databaseName, collectionName));
    }

    @Override
    protected String toFilter(String query) {
        String filter = model.toIdFilter(query);
        return filter == null ? query : filter;
    }

    @Override
    protected void refreshToolbar() {
        // A missing read-only checkbox counts as unlocked.
        setReadOnly(readOnlyCheck != null && readOnlyCheck.getSelection(), true);
        if (AppSettings.getInstance().isTourEnabled2()) {
            refresh();
        }
    }

    @Override
    public boolean allowsCollapse() {
        // Reuses the close confirmation; a cancelled close blocks the collapse.
        SaveRequest request = new SaveRequest();
        // A non-empty title makes confirmClose() use it and leave the no-prompt shortcut hint out
        // of the message.
        request.title = "Save Changes ?";
        confirmClose(request);
        return !request.cancelled;
    }

    @Override
    public void onSelectionChanged(int start, int end, boolean flag) {
        setQueryText(getQueryText());
        super.onSelectionChanged(start, end, flag);
    }

    @Override
    protected void saveState(AbstractQueryBuilder state) {
        // Stored as false when there is no checkbox, so the key always holds a boolean.
        state.put("readOnlyLock", readOnlyCheck != null && readOnlyCheck.getSelection());
        super.saveState(state);
    }

    @Override
    protected void restoreState(AbstractQueryBuilder state) {
        super.restoreState(state);
        // Only states of version 2 or later carry readOnlyLock. Older states, or a disposed
        // checkbox, leave the checkbox as it is.
        if (state.getVersion() >= 2 && !UiThread.isGone(readOnlyCheck)) {
            readOnlyCheck.setSelection((boolean) state.get("readOnlyLock"));
        }
    }

    @Override
    public void confirmClose(SaveRequest request) {
        // Once an earlier prompt on the same request chose to discard everything, no question is
        // asked and nothing is saved.
        if (request.discardAll) {
            return;
        }
        // The pair holds the first unsaved JSON editor, or null when there is none, and the count
        // of unsaved editors.
        Pair pair = findUnsavedEditors();
        JsonInputDialog first = (JsonInputDialog) pair.getFirst();
        int count = (Integer) pair.getSecond();
        if (first != null) {
            String s;
            String discardLabel;
            // The wording follows the count: 1 gives '1 JSON editor has unsaved changes.' and 3
            // gives '3 JSON editors have unsaved changes.'
            if (count == 1) {
                s = "editor has";
                discardLabel = "Discard Unsaved Changes";
            } else {
                s = "editors have";
                discardLabel = "Discard All Unsaved Changes";
            }
            // The close goes on only when the discard button, index 0, is picked.
            request.cancelled = MessageDialogs.openQuestion(first.getShell(), "JSON", count + " JSON " + s + " unsaved changes.", 3, new String[]{discardLabel, "Cancel Closing"}, 0) != 0;
            // Discarding closes the unsaved editors with their changes.
            while (!request.cancelled && findUnsavedEditors().getFirst() != null) {
                // Each pass looks the editors up again and disposes the shell of the first one
                // still unsaved, so the loop ends when none is left.
                findUnsavedEditors().getFirst().getShell().dispose();
            }
        }
        // The query prompt appears only when the tab has a query builder, and it comes after the
        // JSON prompt.
        if (hasQueryBuilder()) {
            SaveChangesChoice choice = SaveChangesChoice.DISCARD;
            String queryName = ((t3.utils.collectionview.QueryBookmark) getQueryContext().getBookmark()).getName();
            // A blank bookmark name gives 'Current query contains unsaved changes.', while a name
            // such as orders gives "Query 'orders' contains unsaved changes."
            String label = StringUtils.isBlank(queryName) ? "Current query" : ("Query '" + queryName + "'");
            String closeShortcut = ActionId.MAIN_MENU_VIEW_CLOSE_TAB_NO_PROMPT.formatFirstKeyCombination();
            String title;
            String message;
            // A caller-supplied title, as set by allowsCollapse(), gets the short message.
            // Otherwise the message names the no-prompt close shortcut, and the title reads 'Close
            // 3 tabs' for a multi-tab close with tabCount 3, or 'Close tab' for a single tab.
            if (StringUtils.isNotEmpty(request.title)) {
                title = request.title;
                message = "%s contains unsaved changes.\n\nWould you like to save the changes now?\n".formatted(label);
            } else {
                message = "%s contains unsaved changes.\n\nWould you like to save the changes now?\n\n(Use %s to close a tab without being prompted to save.)".formatted(label, closeShortcut);
                title = request.multipleTabs ? ("Close " + request.tabCount + " tabs") : "Close tab";
            }
            choice = SaveDialog.open(this.getShell(), title, message, request.multipleTabs);
            // Only SAVE leads to a save. DISCARD_ALL also sets discardAll so later confirmClose()
            // calls on the same request return at once, and CANCEL marks the request cancelled.
            switch (choice) {
                case SAVE:
                    choice = SaveChangesChoice.SAVE;
                    break;
                case DISCARD:
                    choice = SaveChangesChoice.DISCARD;
                    break;
                case DISCARD_ALL:
                    request.discardAll = true;
                    choice = SaveChangesChoice.DISCARD;
                    break;
                case CANCEL:
                    choice = SaveChangesChoice.DISCARD;
                    request.cancelled = true;
                    break;
                default:
            }
            if (choice == SaveChangesChoice.SAVE) {
                // The bookmark is saved under the key that bookmarkKey() derives from it.
                saveBookmark((t3.utils.collectionview.QueryBookmark) getQueryContext().getBookmark(), bookmarkKey((t3.utils.collectionview.QueryBookmark) getQueryContext().getBookmark()));
            }
        }
    }

    @Override
    public boolean requestClose(boolean force) {
        if (force) {
            return true;
        }
        return hasUnsavedChanges();
    }

    @Override
    public void onTableRenamed(app.utils.connman.Connection2 connection, DatabaseNode database, CollectionItem collection, String newName) {
        ContentTabItem tabItem = getTabItem();
        if (UiThread.isGone(tabItem)) {
            return;
        }
        if ((connection != null && database != null && collection != null) && getConnection().getName().equals(connection.getName()) && getDatabaseName().equals(database.getName()) && getCollectionName().equals(collection.getName())) {
            this.setCollectionName(newName);
            TabTitles.update(tabItem, app.utils.CollectionTabKind.COLLECTION, app.utils.connman.Connection2.databaseTitle(getConnection(), app.utils.TextUtils.decorate(database.getName(), database.getDecoration())), app.utils.TextUtils.decorate(newName, collection.getDecoration()));
            setQuery(database.getName(), newName);
            setupAutoCompletions2();
        }
    }

    @Override
    public void onObjectChanged(app.utils.connman.Connection2 connection, String database, String collection) {
        if (((connection != null && getConnectionId() != null && getConnectionId().equals(connection.getId())) && getDatabaseName() != null && getDatabaseName().equals(database)) && ((collection == null) || getCollectionName() != null && getCollectionName().equals(collection))) {
            showCollectionName();
            setQuery(databaseName, collectionName);
        }
    }

    private void showFeatureTour() {
        // Variant A of the experiment never sees the tour. The preference flag limits it to one
        // showing and is set before the tour starts.
        if (AppSettings.getInstance().getVariant(ExperimentGroup.FeatureTour).equals("A")) {
            return;
        }
        if (AppSettings.getInstance().getPreferences().getInt("feature_tour_collection_tab") == 1) {
            return;
        }
        AppSettings.getInstance().getPreferences().setInt("feature_tour_collection_tab", 1);
        FeatureTour.startOn(getShell());
        // Steps 0 to 5 cover the first page, query panel, visual toolbar, main toolbar and results
        // area, and then finish. The resize listener is attached to the shell.
        FeatureTour.getInstance().addStep(0, () -> FeatureTour.getInstance().showFirstPage(), null);
        this.getShell().addControlListener(new FeatureTourResizeListener(CollectionTab.this));
        FeatureTour.getInstance().showFirstPage();
        FeatureTour.getInstance().addStep(1, () -> FeatureTour.getInstance().highlightQuery(queryPanel), queryPanel);
        FeatureTour.getInstance().addStep(2, () -> FeatureTour.getInstance().highlightToolBar(visualToolBar), visualToolBar);
        FeatureTour.getInstance().addStep(3, () -> FeatureTour.getInstance().highlightMainToolBar(mainToolBar), mainToolBar);
        FeatureTour.getInstance().addStep(4, () -> FeatureTour.getInstance().highlightResults(resultComposite), resultComposite);
        FeatureTour.getInstance().addStep(5, () -> FeatureTour.getInstance().finish(), null);
    }

    /**
     * Builds a fresh provider from the current controls. The database and collection keys written
     * here are the ones the restoring constructor passes to the base class, and the AI helper is
     * attached only when one exists.
     */
    public CollectionTabProvider captureState() {
        CollectionTabProvider state = new CollectionTabProvider();
        saveQuery(state);
        saveSort(state);
        saveProjection(state);
        saveCollation(state);
        saveAiHelperState(state);
        saveLimit(state);
        saveSkip(state);
        saveState(state);
        saveWeights(state);

        state.put("query.database", getDatabaseName());
        state.put("query.collection", getCollectionName());
        saveCollapsedState(state);
        if (aiHelper != null) {
            state.attach(aiHelper);
        }
        return state;
    }

    @Override
    public t3.utils.state.AbstractQueryBuilder getPersistedState() {
        return captureState();
    }
}
