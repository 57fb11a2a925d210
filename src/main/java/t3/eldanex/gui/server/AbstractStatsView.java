package t3.eldanex.gui.server;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.ToolBar;
import org.eclipse.swt.widgets.ToolItem;

import app.eldanex.gui.AppWindow;
import app.utils.QueryResult;
import app.utils.connman.Connection2;
import app.utils.docsview.DocumentViewStack;
import t3.utils.gui.icons.IconKey;
import t3.utils.gui.icons.IconManager;
import t3.utils.swt.GridDataBuilder;
import t3.utils.swt.LayoutFactory;

/**
 * Base of the statistics views that show a result of many documents page by page: a top bar with a
 * toolbar (previous and next page) and the subclass's own controls above the documents.
 */
public abstract class AbstractStatsView extends AbstractDocumentsTab {

    /** The documents view the result is shown in. */
    protected final DocumentViewStack resultView;
    protected Composite topBar;
    protected ToolBar toolBar;
    /** The toolbar's items, enabled and disabled together. */
    protected final List<ToolItem> toolItems = new ArrayList<>();
    protected int pageSize = 50;
    /** The documents of the last result, for the page count. */
    protected final ResultSource resultSource = new ResultSource();

    private int pageStart;
    private ToolItem previousPageButton;
    private ToolItem nextPageButton;

    /**
     * The result last shown.
     */
    protected static final class ResultSource {
        private QueryResult result;

        public int getTotalCount() {
            return result == null ? 0 : result.getDocumentList().size();
        }
    }

    protected AbstractStatsView(final Composite parent, final AppWindow app, final Connection2 connection) {
        super(parent, app, connection);
        resultView = documentsView;
    }

    /** Adds the subclass's controls to the top bar, after the toolbar. */
    protected abstract void addControls();

    /**
     * The bar above the documents, holding the toolbar and the subclass's controls.
     */
    protected void createTopBar(final Composite parent) {
        topBar = new Composite(parent, SWT.NONE);
        topBar.setLayout(LayoutFactory.fillDefaults().numColumns(2).create());
        topBar.setLayoutData(GridDataBuilder.fillDefaults().grab(true, false).create());
        toolBar = new ToolBar(topBar, SWT.FLAT);
        createToolbar();
        addControls();
        setToolbarEnabled(false);
    }

    /** The paging buttons. */
    protected void createToolbar() {
        previousPageButton = new ToolItem(toolBar, SWT.PUSH);
        previousPageButton.setImage(IconManager.getIcon(IconKey.BackArrow));
        previousPageButton.setToolTipText("Show previous page of results");
        previousPageButton.addListener(SWT.Selection, e -> showPage(Math.max(0, pageStart - pageSize), pageSize));
        toolItems.add(previousPageButton);
        nextPageButton = new ToolItem(toolBar, SWT.PUSH);
        nextPageButton.setImage(IconManager.getIcon(IconKey.SliderArrowNext));
        nextPageButton.setToolTipText("Show next page of results");
        nextPageButton.addListener(SWT.Selection, e -> showPage(pageStart + pageSize, pageSize));
        toolItems.add(nextPageButton);
    }

    public void setToolbarEnabled(final boolean enabled) {
        if (previousPageButton != null && !previousPageButton.isDisposed()) {
            previousPageButton.setEnabled(enabled && pageStart > 0);
        }
        if (nextPageButton != null && !nextPageButton.isDisposed()) {
            nextPageButton.setEnabled(enabled && !isLastPageShown());
        }
    }

    /**
     * Shows size documents of the result from start on.
     */
    protected void showPage(final int start, final int size) {
        pageStart = start;
        resultView.showRange(start, size);
        int total = resultSource.getTotalCount();
        updateLastPageButton(start / pageSize, total == 0 ? 0 : (total - 1) / pageSize);
    }

    protected boolean isLastPageShown() {
        return pageStart + pageSize >= resultSource.getTotalCount();
    }

    /**
     * Sets the paging buttons for the page now shown; returns that page's number.
     */
    protected int updateLastPageButton(final int newPageNumber, final int lastPageNumber) {
        setToolbarEnabled(!busy);
        return newPageNumber;
    }

    protected void runInUiThread(final Runnable action) {
        if (!getDisplay().isDisposed()) {
            getDisplay().asyncExec(() -> {
                if (!isDisposed()) {
                    action.run();
                }
            });
        }
    }

    protected void beginOperation(final String message, final boolean cancellable, final boolean indeterminate) {
        startProgress(message, cancellable, indeterminate);
        setToolbarEnabled(false);
    }

    protected void endOperation() {
        stopProgress();
        setToolbarEnabled(true);
    }

    /**
     * Shows the first page of the result.
     */
    public void displayResult(final QueryResult result, final boolean reset) {
        resultSource.result = result;
        showResult(result, false);
        showPage(0, pageSize);
    }

    /** Saves the tab's state with the session. */
    public void saveSettings() {
        persistState();
    }
}
