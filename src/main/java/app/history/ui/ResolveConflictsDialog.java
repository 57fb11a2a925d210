/*
 * Dialog shown before a restore when the target collection already holds documents with the same
 * _id. The user either picks one strategy for all conflicts or decides per document. The
 * per-document mode uses a ResultsPanel filled from the session's DiffSet summary and paged 50
 * rows at a time by the navigation listeners, which read and write the package-visible pageOffset,
 * documentsView, strategyChooser and applyMode fields. After the dialog closes, callers read
 * getResolution and getApplyMode and, for per-document choices, the skipped, overwrite and insert
 * key sets held by the documents view.
 */
package app.history.ui;

import com.google.common.collect.Lists;

import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.ToolBar;
import org.eclipse.swt.widgets.ToolItem;

import app.comparison.CollectionConfig;
import app.history.DiffSet;
import app.restore.key.KeySet;
import app.secure.store.StoreException;
import app.sync.SyncContext;
import app.utils.connman.Connection2;
import app.utils.docsview.QueryType;
import app.utils.gui.DurationCombo;
import t3.utils.gui.dialogs.MessageDialogs;
import t3.utils.gui.icons.IconKey;
import t3.utils.gui.icons.IconManager;
import t3.utils.swt.GridDataBuilder;
import t3.utils.swt.LayoutFactory;
import t3.utils.swt.UiThread;
import t3.utils.swt.WidgetFactory;
import t3.comparison.ui.results.ResultsPanel;
import t3.utils.ar.tabs.ContentTabItem;

public class ResolveConflictsDialog extends Dialog {

    /**
     * Rows per page; the navigation listeners repeat this value as the literal 50.
     */
    private final int pageSize = 50;
    /**
     * This is the end index of the shown range, not its start, so the first page 0 - 50 gives 50.
     * With this value, first is disabled because 0 > 0 is false, and previous is disabled because
     * 0 >= 50 is false.
     */
    int pageOffset = pageSize;
    private final String collectionName;
    private final Connection2 connection;
    private final CollectionConfig leftSource;
    private final CollectionConfig rightSource;
    private final SyncContext session;
    ResultsPanel documentsView;
    DurationCombo strategyChooser;
    /**
     * Set only in okPressed, so after a cancel it keeps this default even though the combo
     * preselects skipping.
     */
    private ConflictResolution resolution = ConflictResolution.OVERWRITE_EXISTING_DOCUMENTS;
    /**
     * Starts as APPLY_TO_ALL to match the preselected radio button; ApplyToAllListener sets it
     * back when that button is chosen again.
     */
    InsertionMode applyMode = InsertionMode.APPLY_TO_ALL;
    private final ContentTabItem restoreOptions;

    protected ResolveConflictsDialog(Shell shell, String collectionName, Connection2 connection,
                CollectionConfig leftSource, CollectionConfig rightSource,
                SyncContext session, ContentTabItem restoreOptions) {
        super(shell);
        this.collectionName = collectionName;
        this.connection = connection;
        this.leftSource = leftSource;
        this.rightSource = rightSource;
        this.session = session;
        this.restoreOptions = restoreOptions;
    }

    public ConflictResolution getResolution() {
        return resolution;
    }

    @Override
    protected void okPressed() {
        // The combo is read here because JFace's okPressed closes the dialog and disposes its
        // widgets. The cast holds because the combo offers only ConflictResolution values.
        resolution = (ConflictResolution) strategyChooser.getSelectedValue();
        super.okPressed();
    }

    @Override
    protected void configureShell(Shell newShell) {
        super.configureShell(newShell);
        newShell.setText("Resolve restore conflicts");
        newShell.setMinimumSize(800, 300);
    }

    @Override
    protected boolean isResizable() {
        return true;
    }

    @Override
    protected Control createDialogArea(Composite parent) {
        Composite container = (Composite) super.createDialogArea(parent);
        // The 1500 x 500 hint sets the preferred size of the dialog area.
        container.setLayoutData(GridDataBuilder.swtDefaults().hint(1500,500).grab(true, true).create());
        container.setLayout(LayoutFactory.fillDefaults().spacing(10, 10).create());
        Label label = new Label(container, SWT.NONE);
        label.setText(String.format("The collection %s already contains documents with the same _id you are trying to restore. What would you like to do?", collectionName));

        Composite controlsPanel = new Composite(container, SWT.NONE);
        controlsPanel.setLayout(LayoutFactory.fillDefaults().numColumns(2).spacing(0, 0).create());
        Button applyAll = new Button(controlsPanel, SWT.RADIO);
        applyAll.setText("Apply the following conflict resolution strategy to all items:");
        applyAll.setSelection(true);
        // ABORT is not offered, so the resolution read from this chooser is one of the three
        // listed values, with skipping preselected.
        strategyChooser = new DurationCombo<ConflictResolution>(controlsPanel,
                Lists.newArrayList(ConflictResolution.SKIP_CONFLICTED_DOCUMENTS, ConflictResolution.OVERWRITE_EXISTING_DOCUMENTS, ConflictResolution.ALWAYS_INSERT_AS_NEW_DOCUMENTS),
                ConflictResolution.SKIP_CONFLICTED_DOCUMENTS,
                ConflictResolution::toLongDescription);

        Button letMeChoose = new Button(controlsPanel, SWT.RADIO);
        letMeChoose.setText("Let me choose what to do for each conflicting document:");
        letMeChoose.setSelection(false);

        // The pager, toolbar and documents table all sit inside this bordered composite, which the
        // radio listeners enable or disable as one unit.
        Composite pagerComposite = new Composite(container, SWT.BORDER);
        pagerComposite.setLayout(LayoutFactory.fillDefaults().spacing(0, 0).create());
        pagerComposite.setLayoutData(GridDataBuilder.fillDefaults().align(SWT.FILL, SWT.FILL).indent(18, 0).grab(true, true).create());

        Composite pagerControls = new Composite(pagerComposite, SWT.NONE);
        pagerControls.setLayoutData(GridDataBuilder.fillDefaults().align(SWT.LEFT, SWT.CENTER).grab(true, false).create());
        pagerControls.setLayout(LayoutFactory.fillDefaults().numColumns(3).spacing(0, 0).extendedMargins(10, 0, 5, 0).create());

        Label visRecords = new Label(pagerControls, SWT.NONE);
        visRecords.setLayoutData(GridDataBuilder.swtDefaults().align(SWT.RIGHT, SWT.CENTER).create());
        visRecords.setText("0 - " + pageSize);

        ToolBar toolbar = WidgetFactory.TOOLBAR.create(pagerControls);
        toolbar.setLayoutData(GridDataBuilder.swtDefaults().align(SWT.LEFT, SWT.CENTER).grab(true, false).create());

        ToolItem firstItem = new ToolItem(toolbar, SWT.PUSH);
        firstItem.setImage(IconManager.getIcon(IconKey.FirstPage));
        firstItem.setToolTipText("Show first page of results");
        firstItem.setEnabled(pageOffset - pageSize > 0);


        ToolItem prevItem = new ToolItem(toolbar, SWT.PUSH);
        prevItem.setImage(IconManager.getIcon(IconKey.PrevPage));
        prevItem.setToolTipText("Show previous page of results");
        prevItem.setEnabled(pageOffset - pageSize >= pageSize);

        ToolItem nextItem = new ToolItem(toolbar, SWT.PUSH);
        nextItem.setImage(IconManager.getIcon(IconKey.NextPage));
        nextItem.setToolTipText("Show next page of results");
        // All three navigation listeners share the same label, buttons and composite, so each can
        // update the enabled state of the others after a page change.
        nextItem.addSelectionListener(new PageNavigationListener(this, visRecords, firstItem, nextItem, prevItem, pagerComposite));
        prevItem.addSelectionListener(new PreviousPageListener(this, visRecords, firstItem, nextItem, prevItem, pagerComposite));
        firstItem.addSelectionListener(new FirstPageListener(this, visRecords, firstItem, nextItem, prevItem, pagerComposite));

        new ToolItem(toolbar, SWT.SEPARATOR | SWT.VERTICAL);

        ToolItem skipDocument = new ToolItem(toolbar, SWT.PUSH);
        skipDocument.setImage(IconManager.getIcon(IconKey.Skip));
        skipDocument.setText("Skip document");
        // The per-document actions start disabled; the selection listener set below turns them on
        // once the documents view reports a selection.
        skipDocument.setEnabled(false);

        ToolItem overwrite = new ToolItem(toolbar, SWT.PUSH);
        overwrite.setImage(IconManager.getIcon(IconKey.Overwrite));
        overwrite.setText("Overwrite with Collection History");
        overwrite.setEnabled(false);

        ToolItem insert = new ToolItem(toolbar, SWT.PUSH);
        insert.setImage(IconManager.getIcon(IconKey.InsertAsNewDocument));
        insert.setText("Insert as new document");
        insert.setEnabled(false);

        ToolItem legend = new ToolItem(toolbar, SWT.PUSH);
        legend.setImage(IconManager.getIcon(IconKey.ShowLegend));
        legend.setText("Show legend");
        legend.addSelectionListener(new LegendListener(this));

        Label before = new Label(pagerComposite, SWT.HORIZONTAL | SWT.SEPARATOR);
        before.setLayoutData(GridDataBuilder.swtDefaults().grab(true, false).create());

        Composite container2 = new Composite(pagerComposite, SWT.NONE);
        container2.setLayoutData(GridDataBuilder.fillDefaults().align(SWT.FILL, SWT.FILL).grab(true, true).create());
        container2.setLayout(LayoutFactory.swtDefaults().spacing(15, 0).create());

        try {
            documentsView = new ResultsPanel(container2, QueryType.DEFAULT, connection, true, false, session);
        } catch (StoreException e) {
            MessageDialogs.showError(getShell(), "Operation error", e);
            // Without the documents view nothing can be resolved, so the dialog ends as cancelled.
            UiThread.asyncExec(this::cancelPressed);
            return container;
        }
        // The view is reset, and its connection, rows, sources, comparison namespace, items and
        // records are set from the session before the offset goes to 0, so it starts on the first
        // row.
        documentsView.setTabItem(restoreOptions);
        DiffSet summary = session.getSummary();
        // The summary's entries are rebuilt before sortedEntries, getItems and getRecords read
        // them below.
        summary.rebuildEntries();
        documentsView.reset();
        documentsView.setConnection(connection);
        documentsView.setRows(summary.sortedEntries());
        documentsView.setSources(leftSource, rightSource);
        documentsView.setComparisonConfig(session.getNamespace());
        documentsView.setItems(summary.getItems());
        documentsView.setRecords(summary.getRecords());
        documentsView.setOffset(0);

        // status is true while the view has a selection, and the three action buttons follow it.
        documentsView.setSelectionListener(status -> {
            skipDocument.setEnabled(status);
            overwrite.setEnabled(status);
            insert.setEnabled(status);
        });
        // Next is enabled only if more than 50 documents exist; with exactly 50 it stays disabled.
        nextItem.setEnabled(pageSize < documentsView.getTotalCount());

        overwrite.addSelectionListener(new OverwriteSelectedListener(this));
        skipDocument.addSelectionListener(new SkipSelectedListener(this));
        insert.addSelectionListener(new InsertAsNewListener(this));

        // The radio listeners are added last, after every widget they touch exists.
        applyAll.addSelectionListener(new ApplyToAllListener(this, applyAll, letMeChoose, pagerComposite));
        letMeChoose.addSelectionListener(new ModeToggleSelectionListener(this, letMeChoose, applyAll, pagerComposite));
        // The pager starts disabled because the apply-to-all radio button is preselected.
        UiThread.setEnabledRecursive(pagerComposite, false);
        // Layout is deferred to the UI thread's queue so it runs after JFace finishes creating the
        // dialog area and the button bar.
        UiThread.asyncExec(() -> getShell().layout(true, true));

        return container;
    }

    public InsertionMode getApplyMode() {
        return applyMode;
    }

    /**
     * The three key-set getters delegate to the documents view's current skip, overwrite and
     * insert key sets.
     */
    public KeySet getSkippedDocuments() {
        return documentsView.getSkippedKeys();
    }

    public KeySet getDocumentsToOverwrite() {
        return documentsView.getOverwriteKeys();
    }

    public KeySet getDocumentsToInsert() {
        return documentsView.getInsertKeys();
    }


}
