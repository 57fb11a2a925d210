/*
 * Wraps one array field in a DocumentModel and shows it through a DocumentViewStack inside the
 * base docs view. setDocument builds a QueryResult around the model and hands it to showResults.
 * showResults clears any saved view state, lets the base class render, expands a lone document in
 * the tree, and moves focus to a pending control once. The context menu offers copy actions chosen
 * by the current selection. When export is enabled, it also offers an export entry whose wizard
 * reads the model's values.
 */
package app.utils.docsview;

import com.google.common.base.Strings;

import java.util.List;

import org.eclipse.jface.window.Window;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.MenuItem;
import org.eclipse.swt.widgets.ToolItem;

import app.utils.AbstractTextContentFilter;
import app.utils.document.DocumentModel;
import app.utils.document.FieldType;
import t3.utils.export.sources.ExportArraySource;
import t3.utils.export.wizard.model.ExportWizardModel;
import t3.utils.export.wizard.model.config.ExportConfiguration;
import t3.utils.export.wizard.model.config.ExportConfigurations;
import t3.utils.gui.wizard.SourceDialog;
import t3.utils.gui.icons.IconKey;
import t3.utils.gui.icons.IconManager;
import t3.utils.state.AbstractQueryBuilder;
import t3.utils.shortcut.ActionId;
import t3.utils.shortcut.ShortcutSupport;
import t3.utils.store.AppSettings;
import t3.utils.store.ViewType;
import t3.utils.swt.GridDataBuilder;
import t3.utils.swt.LayoutFactory;
import t3.utils.swt.UiThread;
import t3.utils.viewer.ViewerContext;

/**
 * Read-only view of a single array field, shown as a view stack; edit notifications are ignored
 * and the read-only/editable switches do nothing.
 */
public class ArrayDocumentView extends BaseDocsView implements DocsViewCallbacks {

    /**
     * Control to focus after the next showResults; that method clears it once it is used, so each
     * setFocusControl call applies to one result only.
     */
    protected Control focusControl = null;
    protected String  title;

    /**
     * Built by setDocument. exportDocuments reads its values, so it relies on setDocument having
     * run first.
     */
    private DocumentModel model    = null;
    /**
     * Read each time fillContextMenu runs, so a change shows up the next time the menu is filled.
     */
    private boolean       exportEnabled = false;

    public void setExportEnabled(boolean exportEnabled) {
        this.exportEnabled = exportEnabled;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    /**
     * Order matters: the view stack must exist before listeners are installed, and the view
     * type is applied before the controls are updated to match it.
     */
    protected ArrayDocumentView(Composite parent, QueryType queryType, ViewerContext viewer, ViewType viewType, AbstractTextContentFilter defaultContentFilter) {
        super(parent, SWT.NONE, viewer, defaultContentFilter);
        // Taken from the viewer context before the stack is built, so the base view's state is in
        // place when listeners start firing.
        viewerState = viewer.getViewerState();
        setLayout(LayoutFactory.fillDefaults().create());
        adaptControl(this);
        viewStack = new DocumentViewStack(this, queryType, this, defaultContentFilter);
        viewStack.setLayoutData(GridDataBuilder.fillDefaults().align(SWT.FILL, SWT.FILL).grab(true, true).create());
        viewStack.configure(false, true, false, viewType, AppSettings.getInstance().getDisplayOptions());
        // Registering the base view's listener lets document events from the stack reach the
        // shared handling in BaseDocsView.
        viewStack.addDocumentListener(documentListener);
        installListeners(this);
        // Grid listeners are only added when the type passed in is not the tree view; the choice
        // is made once here, from the constructor argument.
        if (viewType != ViewType.TREE_VIEW) {
            installGridListeners(this);
        }
        setViewType(viewType);
        updateViewControls();
        installFocusListeners(this);
    }

    @Override
    protected void initToolBar() {
        super.initToolBar();
        toolItems.add(UiThread.createSeparator(toolBar, 4));
        lastPageItem = new ToolItem(toolBar, SWT.PUSH);
        lastPageItem.setImage(IconManager.getIcon(IconKey.LastPage));
        lastPageItem.setToolTipText("Skip to last page");
        lastPageItem.addSelectionListener(new PageStepListener(this));
        lastPageItem.setEnabled(false);
    }


    private ToolItem lastPageItem;

    /**
     * Example: an array whose name is null or "" is renamed "Values" before wrapping, while one
     * named "tags" keeps its name; the model is built even for a null document.
     */
    public void setDocument(app.utils.document.ArrayField document) {
        if (document != null) {
            if (Strings.isNullOrEmpty(document.getName())) {
                document.setName("Values");
            }
        }
        model = new app.utils.document.DocumentModel(document);
        app.utils.QueryResult result = new app.utils.QueryResult();
        // There is no query behind a static array, so the default duration stands in as the timing
        // shown with the result.
        result.setDuration(defaultDuration);
        result.setModel(model);
        // append is false, so the new result replaces whatever the view showed before.
        showResults(result, false);
        // A null document passes the name check above and skips the flat check here.
        if (document != null && document.isFlat()) {
            // Only flat arrays turn off auto-expand in the array panel; nested ones keep the
            // panel's existing setting.
            viewStack.getArrayPanel().setAutoExpand(false);
        }
    }

    /**
     * Items are added top-down in groups: value copies, then document copies, then text selection,
     * then export. Example: one value inside one document gives four value items, a separator, and
     * then Copy Document. Copy Value As Text and Copy Selected Items share one accelerator and
     * listener type, so the keyboard action matches whichever item is shown.
     */
    @Override
    protected void fillContextMenu(Menu menu, DocumentSelection selection) {
        if (selection.isSingleValue()) {
            MenuItem mi = new app.utils.gui.ContextMenuItem(menu, SWT.PUSH);
            mi.setText("Copy Value As Text");
            ShortcutSupport.setMenuAccelerator(mi, ActionId.MAIN_MENU_EDIT_COPY_VALUE_AS_TEXT);
            mi.setImage(copyTextImage);
            mi.addSelectionListener(new ValueTextSelectionListener(this));

            mi = new app.utils.gui.ContextMenuItem(menu, SWT.PUSH);
            mi.setText("Copy Value");
            ShortcutSupport.setMenuAccelerator(mi, ActionId.MAIN_MENU_EDIT_COPY_VALUE);
            mi.setImage(copyImage);
            mi.addSelectionListener(new ValueSelectionAdapter(this));

            mi = new app.utils.gui.ContextMenuItem(menu, SWT.PUSH);
            mi.setText("Copy Field");
            ShortcutSupport.setMenuAccelerator(mi, ActionId.MAIN_MENU_EDIT_COPY_FIELD);
            mi.setImage(copyImage);
            mi.addSelectionListener(new FieldSelectionAdapter(this));

            mi = new app.utils.gui.ContextMenuItem(menu, SWT.PUSH);
            mi.setText("Copy Field Path");
            ShortcutSupport.setMenuAccelerator(mi, ActionId.MAIN_MENU_EDIT_COPY_PATH);
            mi.setImage(copyImage);
            mi.addSelectionListener(new PathSelectionAdapter(this));

            new app.utils.gui.ContextMenuItem(menu, SWT.SEPARATOR);
        } else if (selection.isMultipleValues()) {
            MenuItem mi = new app.utils.gui.ContextMenuItem(menu, SWT.PUSH);
            mi.setText("Copy Selected Items");
            ShortcutSupport.setMenuAccelerator(mi, ActionId.MAIN_MENU_EDIT_COPY_VALUE_AS_TEXT);
            mi.setImage(copyTextImage);
            mi.addSelectionListener(new ValueTextSelectionListener(this));

            new app.utils.gui.ContextMenuItem(menu, SWT.SEPARATOR);
        }
        if (selection.isSingleDocument()) {
            MenuItem mi = new app.utils.gui.ContextMenuItem(menu, SWT.PUSH);
            mi.setText("Copy Document");
            ShortcutSupport.setMenuAccelerator(mi, ActionId.MAIN_MENU_EDIT_COPY_DOCUMENT);
            mi.setImage(copyDocumentImage);
            mi.addSelectionListener(new CopyDocumentsAdapter(this));
        } else if (selection.isMultipleDocuments()) {
            MenuItem mi = new app.utils.gui.ContextMenuItem(menu, SWT.PUSH);
            mi.setText("Copy Selected Documents");
            ShortcutSupport.setMenuAccelerator(mi, ActionId.MAIN_MENU_EDIT_COPY_DOCUMENT);
            mi.setImage(copyDocumentImage);
            mi.addSelectionListener(new CopyDocumentsAdapter(this));
        }
        if (viewStack.supportsTextSelection()) {
            MenuItem mi = new app.utils.gui.ContextMenuItem(menu, SWT.PUSH);
            mi.setText("&Copy Text Selection");
            ShortcutSupport.setMenuAccelerator(mi, ActionId.CODE_EDITORS_COPY);
            mi.setImage(copyTextImage);
            mi.addSelectionListener(new ValueSelectionAdapter(this));
            // The enabled state reflects the editor's text selection at the moment the menu is
            // filled.
            mi.setEnabled(viewStack.getTextPanel().getEditor().hasSelection());
        }
        if (exportEnabled) {
            new MenuItem(menu, SWT.SEPARATOR);
            MenuItem mi = new app.utils.gui.ContextMenuItem(menu, SWT.PUSH);
            mi.setText("Export Documents");
            mi.setImage(copyImage);
            mi.addSelectionListener(new CommandSelectionListener(this));
        }
    }

    @Override
    public void exportDocuments() {
        ExportConfiguration configuration = ExportConfigurations.forArray();
        configuration.documentsSource = new ExportArraySource(model.getValues(),
                                                              getExportContext(),
                                                              exportFields,
                                                              exportOptions);
        ExportWizardModel wizardModel = new ExportWizardModel(configuration);
        SourceDialog wizard = new SourceDialog(getShell(), wizardModel);
        if (wizard.open() == Window.OK) {
            app.eldanex.gui.AppWindow.getInstance().runTask(wizardModel.getTask(), wizardModel.getTaskName(), "T3WizardDialog");
        }
    }

    @Override
    public void setReadOnly(boolean readOnly) {
    }

    @Override
    public void setEditable(boolean editable) {
    }

    public void setFocusControl(Control focusControl) {
        this.focusControl = focusControl;
    }

    // Static views do not react to edit notifications.
    @Override
    public void onValueChanged(app.utils.document.DocumentField field, List path, int viewObjectCount, String objectKey, FieldType valueType, Object value, UpdateScope traverseSource) {
    }

    @Override
    public void onNodeChanged(app.utils.document.DocumentField field, String objectKey) {
    }

    @Override
    public void onSelectionCleared() {
    }

    @Override
    public void onFocusGained() {
    }

    @Override
    public void onRowAdded() {
    }

    @Override
    public void onRowRemoved() {
    }

    @Override
    public void onColumnChanged() {
    }

    @Override
    public void onColumnAdded() {
    }

    @Override
    public void onSortChanged() {
    }

    @Override
    public void onFilterChanged() {
    }

    @Override
    public void onExpanded() {
    }

    @Override
    public void onCollapsed() {
    }

    @Override
    public void onRefresh() {
    }

    @Override
    public void onClear() {
    }

    @Override
    public void onScroll() {
    }

    @Override
    public void onResize() {
    }

    @Override
    public void onDispose() {
    }


    @Override
    public void showResults(app.utils.QueryResult entry, boolean append) {
        // The view is reset and both the view's and the entry's saved state are cleared first, so
        // super.showResults has no earlier state to restore over the new array.
        resetView();
        setDocumentsState(null);
        entry.setState((DocumentsViewState) null);
        super.showResults(entry, append);
        if (entry != null && entry.getDocumentList().size() == 1) {
            // With exactly one document, that document is expanded in the tree so its contents are
            // visible at once; with zero or several, nothing is expanded.
            viewStack.getTreeView().getTreeViewer().setExpandedState(entry.getDocumentList().getFirst(), true);
        }
        if (focusControl != null && !focusControl.isDisposed()) {
            // Focus is applied only if the control still exists, and the field is cleared so later
            // results do not steal focus again.
            focusControl.setFocus();
            focusControl = null;
        }
    }

    private static final String          viewName = "StaticArrayView";

    @Override
    public final AbstractQueryBuilder createDocumentAdapter() {
        return new StaticArrayViewType(this);
    }

}
