package t3.eldanex.gui.intellishell;

import com.mongodb.client.MongoCursor;

import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.CTabFolder;
import org.eclipse.swt.custom.CTabItem;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.pmw.tinylog.Logger;

import app.eldanex.gui.AppWindow;
import app.utils.docsview.QueryType;
import t3.eldanex.gui.querycode.QueryCodeWidget;
import t3.eldanex.gui.querycode.TabKind;
import t3.utils.gui.dialogs.MessageDialogs;
import t3.utils.mongoquery.PageRequest;
import t3.utils.store.AppSettings;

/**
 * The results of one find or aggregation of an IntelliShell run: its documents in the documents
 * view (table, tree or JSON) with the results tool bar ({@link ResultsToolbarView}, whose Refresh
 * runs the query again), and the query as code in the Query Code tab.
 */
class ResultsPanel extends Composite {

    /** Told when the user switches between the panel's tabs. */
    interface TabListener {
        /**
         * Called after the user switches between the Result and Query Code tabs.
         */
        void tabSelected(ResultsPanel panel);
    }

    final TabListener tabListener;
    private final PageRequest query;
    private final CTabFolder folder;
    private final CTabItem resultItem;
    private final CTabItem codeItem;
    private final QueryCodeWidget queryCode;
    private ResultsToolbarView view;

    /**
     * Runs the query and shows its documents; a failing query throws, and the panel is then
     * disposed.
     */
    ResultsPanel(Composite parent, PageRequest query, TabListener tabListener) {
        super(parent, SWT.NONE);
        this.query = query;
        this.tabListener = tabListener;
        setLayout(new FillLayout());
        folder = new CTabFolder(this, SWT.BOTTOM | SWT.FLAT);
        resultItem = new CTabItem(folder, SWT.NONE);
        resultItem.setText("Result");
        queryCode = new QueryCodeWidget(folder, SWT.NONE, TabKind.INTELLI_SHELL);
        queryCode.setLayout(new GridLayout(1, false));
        queryCode.setEditorLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
        queryCode.createCollectionItem();
        queryCode.createAggregationItem();
        codeItem = new CTabItem(folder, SWT.NONE);
        codeItem.setText("Query Code");
        codeItem.setControl(queryCode);
        folder.addSelectionListener(new IntelliShellTabListener(this));
        // A failing first run disposes the half-built panel before rethrowing, so no empty panel
        // stays in the parent.
        try {
            createView();
        } catch (RuntimeException e) {
            dispose();
            throw e;
        }
        // Selected only after the view exists, so the Result tab opens with its control set.
        folder.setSelection(resultItem);
    }

    /** The documents view of the query's results. */
    ResultsToolbarView getView() {
        return view;
    }

    PageRequest getQuery() {
        return query;
    }

    /** Runs the query again and shows its documents in a new view; a failure is shown to the user. */
    void showDocuments() {
        try {
            // A failure is logged and shown, not thrown, so a Refresh click never raises out of
            // the event handler.
            createView();
        } catch (RuntimeException e) {
            Logger.warn(e, "Running " + query.getNamespace() + " again");
            MessageDialogs.showError(getShell(), "Refresh", e);
        }
    }

    /** Shows the query as code when the Query Code tab is the one selected. */
    void updateQueryCode() {
        // Code is generated only while its tab is showing; call again after switching to it.
        if (folder.getSelection() == codeItem) {
            queryCode.setTarget(query);
            queryCode.refreshCode();
        }
    }

    /** The query's command under the documents: the result controls of the tool bar view. */
    void addResultControls(Composite composite) {
        Label label = new Label(composite, SWT.NONE);
        // The description is preferred; the namespace stands in when it is null.
        label.setText(query.getDescription() == null ? query.getNamespace() : query.getDescription());
        label.setLayoutData(new GridData(SWT.END, SWT.CENTER, false, false));
        // The label takes a new column so it sits in the same row as the other controls; other
        // layouts are left alone.
        if (composite.getLayout() instanceof GridLayout) {
            ((GridLayout) composite.getLayout()).numColumns++;
        }
        // Re-lays out all descendants, dropping cached sizes so the new label gets room.
        composite.layout(true, true);
    }

    private void createView() {
        // The query is read from the start: an earlier cursor (closed with its view) is dropped.
        query.closeCursor();
        MongoCursor cursor = query.getCursor();
        if (view != null) {
            // The old view is disposed only once the new cursor is open, so exactly one view sits
            // in the folder afterwards.
            view.dispose();
        }
        // IntelliShell is checked against the licence where it opens; its results need no other check.
        view = new ResultsToolbarView(this, folder, QueryType.INTELLISHELL, query, null, cursor,
                AppWindow.getInstance().getMongoDbApp(), AppSettings.getInstance().getResultViewMode(), null,
                AppSettings.getInstance().getPageSize(), null, AppWindow.getInstance());
        view.setConnection(query.getConnection());
        view.setDatabaseName(query.getDatabaseName());
        // Shell results are shown read-only.
        view.setEditable(false);
        view.setCompact(true);
        view.createExtraControls(view.getStatusBar());
        // The tab's control must be set again, since the view it held was disposed.
        resultItem.setControl(view);
    }
}
