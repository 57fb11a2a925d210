/*
 * Shows a query target as generated source code in a chosen language, with a row holding a
 * language combo and a toolbar above the editor. The constructors build that row first, which
 * restores the stored language, and only then create the editor, so that first render has no
 * editor to fill and code appears through setTarget or setTargetAndApply. A combo change goes
 * through onLanguageChanged to selectLanguage, which renders code with the matching generator and
 * sets the editor format and caret; the stored language and the enabled state of the optional Open
 * in items follow. Those items are enabled only while MongoDB Shell is selected and the target
 * type suits them.
 */
package t3.eldanex.gui.querycode;

import java.util.Objects;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.ToolBar;
import org.eclipse.swt.widgets.ToolItem;

import app.eldanex.gui.AppWindow;
import t3.utils.codegen.CodeGenerator;
import t3.utils.codegen.GeneratorRegistry;
import t3.utils.codegen.csharp.CSharpGenerator;
import utils.php.mongodb.PhpGenerator;
import t3.utils.codegen.python.PythonGenerator;
import t3.utils.codegen.ruby.RubyGenerator;
import t3.utils.editor.CodeFormat;
import t3.utils.editor.code.CodeEditor;
import t3.utils.gui.icons.IconKey;
import t3.utils.gui.icons.IconManager;
import t3.utils.progress.ProgressNotifier;
import t3.utils.mongoquery.AggregateQuery;
import t3.utils.mongoquery.FindQuery;
import t3.utils.mongoquery.PageRequest;
import t3.utils.store.AppSettings;
import t3.utils.store.PropertyStore;
import t3.utils.store.PropertyStoreProvider;
import t3.utils.telemetry.TelemetryLogger;
import t3.utils.swt.GridDataBuilder;
import t3.utils.swt.LayoutFactory;
import t3.utils.swt.UiThread;
import t3.utils.swt.WidgetFactory;
import t3.utils.ar.tabs.ContentTabItem;
import t3.utils.ar.tabs.EditorContainer;

public class QueryCodeWidget extends Composite {
    protected Combo languageCombo;

    protected CodeEditor codeEditor;
    /**
     * Holds the key lastSelectedLanguage; restoreLanguage reads it during construction, which
     * works because field initializers run before the constructor body.
     */
    protected PropertyStore propertyStore = PropertyStoreProvider.getInstance().getStore("CodeGeneration");
    /**
     * Current query target, set through setTargetAndApply; the listeners in this package read it
     * to decide which Open in action applies.
     */
    PageRequest codeTarget;
    private ToolBar toolBar;
    private ToolItem aggregationItem;
    private ToolItem collectionItem;
    private ToolItem shellItem;
    /**
     * Name of the language last passed through applyLanguage; onLanguageChanged reports its value
     * before and after a change.
     */
    private String selectedLanguage;
    private final TabKind tabKind;
    /**
     * Fixed id passed as the caller id to resolveView and openAggregation.
     */
    private final String widgetId = "queryCodeWidget";

    /**
     * The combo row is built before tabKind and the editor are assigned, so the restoreLanguage
     * call made during construction meets a null editor, which renderCode tolerates.
     */
    public QueryCodeWidget(Composite parent, int style, TabKind kind) {
        super(parent, style);
        this.createLanguageRow(this);
        UiThread.initialize(this);
        this.tabKind = Objects.requireNonNull(kind);
        this.codeEditor = new CodeEditor(this, 0, CodeFormat.JAVA_JSON, 5);
    }

    /**
     * Same order as the other constructor, but the editor adds a Refresh View menu entry driven by
     * adapter and refreshes this widget whenever it gains focus.
     */
    public QueryCodeWidget(Composite parent, int style, SelectionAdapter adapter, TabKind kind) {
        super(parent, style);
        this.createLanguageRow(this);
        UiThread.initialize(this);
        this.tabKind = Objects.requireNonNull(kind);
        this.codeEditor = new ViewMenuCodeEditor(this, this, 0, CodeFormat.JAVA_JSON, 5, adapter);
        this.codeEditor.addEditorFocusListener(new FocusRefreshListener(this));
    }

    /**
     * Refresh hook that runs before each listener in this package acts; its body is empty here and
     * a subclass may override it.
     */
    public void refresh() {
    }

    /**
     * Replaces the target and regenerates code in the combo's language without keeping the scroll
     * position.
     */
    public void setTarget(PageRequest requestor) {
        setTargetAndApply(requestor, false);
    }

    /**
     * With scrollToSavedLocation true the editor's current top line is kept after the new text is
     * set; the result of applyLanguage is not used, so a generator that is not ready leaves the
     * previous code on screen.
     */
    public void setTargetAndApply(PageRequest requestor, boolean scrollToSavedLocation) {
        this.codeTarget = requestor;
        this.applyLanguage(scrollToSavedLocation);
    }

    public void setEditorLayoutData(GridData data) {
        codeEditor.setLayoutData(data);
    }

    public void setEditorMargins(int leftRightMargin, int topBottomMargin) {
        codeEditor.setMargins(leftRightMargin, topBottomMargin);
    }

    /**
     * Lays out a grid row with the Language label and the combo, then widens it for the toolbar.
     * The combo lists generator names in registry order, and restoreLanguage runs after the combo
     * is filled and before its listeners are attached.
     */
    public Composite createLanguageRow(Composite parent) {
        Composite top = new Composite(parent, SWT.NONE);
        top.setLayout(LayoutFactory.grid().columns(2).equalWidth(false)
                .margins(5, 0).spacing(0, 5).build());
        top.setLayoutData(GridDataBuilder.fill()
                .align(SWT.LEFT, SWT.CENTER).grab(true, false).build());

        Label comboLabel = new Label(top, SWT.NONE);
        comboLabel.setText("Language:");
        comboLabel.setLayoutData(GridDataBuilder.start()
                .align(SWT.LEFT, SWT.CENTER).grab(false, false).build());


        languageCombo = WidgetFactory.COMBO.create(top);
        for (CodeGenerator generator : GeneratorRegistry.getGenerators()) {
            languageCombo.add(generator.getName());
        }
        languageCombo.setLayoutData(GridDataBuilder.start()
                .align(SWT.FILL, SWT.CENTER).build());
        restoreLanguage();
        languageCombo.addSelectionListener(new LanguageSelectionListener(this));

        languageCombo.addFocusListener(new LanguageComboFocusListener(this));
        GridLayout layout = (GridLayout) top.getLayout();
        // The grid was built with two columns for label and combo; one more puts the toolbar on
        // the same row instead of wrapping it below.
        layout.numColumns++;
        createToolBar(top);

        return top;
    }

    /**
     * The toolbar starts with the Copy code item; createShellItem, createAggregationItem and
     * createCollectionItem append their items after it in the order they are called, and each
     * needs this toolbar to exist.
     */
    public void createToolBar(Composite top) {
        toolBar = WidgetFactory.TOOL_BAR.create(top);
        toolBar.setLayoutData(GridDataBuilder.fill().align(SWT.FILL, SWT.CENTER).grab(false, false).build());
        ToolItem copyItem = new ToolItem(toolBar, SWT.PUSH);
        copyItem.setImage(IconManager.getIcon(IconKey.Copy));
        copyItem.setText("Copy code");
        copyItem.setToolTipText("Copy code to clipboard");
        copyItem.addSelectionListener(new CopyCodeListener(this));

    }

    /**
     * Runs when the user picks a language. If the generator is ready the choice is saved and
     * progress is noted; otherwise restoreLanguage puts the stored language back in the combo,
     * while selectedLanguage keeps the rejected name. For example, going from stored language A to
     * a not-ready B leaves the editor and combo on A, yet telemetry logs A then B.
     */
    final void onLanguageChanged() {
        refresh();
        String previousLanguage = selectedLanguage;
        boolean ok = applyLanguage(false);
        if (ok) {
            saveSelectedLanguage();
            ProgressNotifier.INSTANCE.markQueryCodeGenerated();
        } else {
            restoreLanguage();
        }

        // updateCollectionItem has no null check of its own, so an item that was never created is
        // skipped here.
        if (aggregationItem != null) {
            updateAggregationItem();
        }
        if (collectionItem != null) {
            updateCollectionItem();
        }
        updateShellItem();
        TelemetryLogger.INSTANCE.logQueryCodeSwitchComboLanguage(tabKind.getTabName(), previousLanguage, selectedLanguage);
    }

    public void setSelectedLanguage(String language) {
        this.selectedLanguage = language;
    }

    /**
     * Sets the enabled state at once so the new button matches the current language without
     * waiting for a change.
     */
    public void createShellItem() {
        shellItem = new ToolItem(toolBar, SWT.PUSH);
        shellItem.setImage(IconManager.getIcon(IconKey.IntelliShell));
        shellItem.setText("Open in IntelliShell");
        shellItem.setToolTipText("Open in IntelliShell");

        shellItem.addSelectionListener(new RunInShellListener(this));

        updateShellItem();
    }

    public void createAggregationItem() {
        aggregationItem = new ToolItem(toolBar, SWT.PUSH);
        aggregationItem.setImage(IconManager.getIcon(IconKey.Aggregation));
        aggregationItem.setText("Open in Aggregation Editor");
        aggregationItem.setToolTipText("Open in Aggregation Editor");

        aggregationItem.addSelectionListener(new OpenInAggregationListener(this));

        // Enabled only while MongoDB Shell is selected and the target is an AggregateQuery.
        updateAggregationItem();
    }

    public void createCollectionItem() {
        collectionItem = new ToolItem(toolBar, SWT.PUSH);
        collectionItem.setImage(IconManager.getIcon(IconKey.Collection));
        collectionItem.setText("Open in Collection Tab");
        collectionItem.setToolTipText("Open in Collection Tab");

        collectionItem.addSelectionListener(new OpenInCollectionListener(this));

        // Enabled only while MongoDB Shell is selected and the target is a FindQuery.
        updateCollectionItem();
    }

    /**
     * Does nothing before createShellItem or after disposeShellItem, since both cases are checked.
     */
    public void updateShellItem() {
        if (shellItem != null && !shellItem.isDisposed()) {
            shellItem.setEnabled(isShellSelected());
        }
    }

    /**
     * Requires collectionItem to exist; callers check for null or disposal first.
     */
    public void updateCollectionItem() {
        collectionItem.setEnabled(isShellSelected()
                && codeTarget instanceof FindQuery);
    }

    public void updateAggregationItem() {
        if (!UiThread.isDisposed(aggregationItem)) {
            aggregationItem.setEnabled(isShellSelected()
                    && codeTarget instanceof AggregateQuery);
        }
    }

    /**
     * Enables the open-in items that exist for the current target.
     */
    public void refreshCode() {
        updateShellItem();
        if (!UiThread.isDisposed(collectionItem)) {
            updateCollectionItem();
        }
        updateAggregationItem();
    }

    /**
     * Shows the code from its first line, as for the code of a new query.
     */
    public void clear() {
        codeEditor.setTopIndex(0);
    }

    /**
     * Looks up the active tab of the editor container for this widget's shell and, once its view
     * is resolved, loads codeTarget into that container as a script; a failure to resolve goes to
     * an empty handler.
     */
    public void runInShell() {
        Shell shell = getShell();
        final EditorContainer con = EditorContainer.forShell(shell);
        ContentTabItem rootItem = con.getActiveTab();
        AppWindow.getInstance().resolveView(rootItem,
                item -> AppWindow.getInstance().loadScriptIntoTab(con, item, codeTarget),
                ex -> {
                },
                widgetId);


    }

    /**
     * Precondition: codeTarget must be an AggregateQuery, as OpenInAggregationListener checks, or
     * the cast throws ClassCastException.
     */
    public void openInAggregation() {
        AppWindow.getInstance().getNavigator().openAggregation((AggregateQuery) codeTarget, widgetId);
    }

    public void openInCollection() {
        AppWindow.getInstance().beginImport(codeTarget);
    }

    /**
     * Requires createShellItem to have run; afterwards updateShellItem sees the item as disposed
     * and leaves it alone.
     */
    public void disposeShellItem() {
        shellItem.dispose();
    }

    /**
     * Matches the combo text exactly, so every Open in item depends on the shell generator being
     * registered under the name MongoDB Shell.
     */
    public boolean isShellSelected() {
        String selectedText = languageCombo.getText();

        return selectedText.equals("MongoDB Shell");
    }

    /**
     * Records the combo text as selectedLanguage before it is known whether that generator is
     * ready.
     */
    public boolean applyLanguage(boolean scrollToSavedLocation) {
        String language = languageCombo.getText();
        this.selectedLanguage = language;
        return this.selectLanguage(language, scrollToSavedLocation);
    }

    private void renderCode(CodeGenerator generator, boolean scroll) {
        String code = generator.generate(codeTarget);
        if (this.codeEditor != null) {
            int top = codeEditor.getSourceViewer().getTextWidget().getTopIndex();
            this.codeEditor.setText(code);
            if (scroll) {
                this.codeEditor.setTopIndex(top);
            }

        }
    }

    public boolean selectLanguage(String language, boolean scroll) {
        CodeGenerator generator = GeneratorRegistry.findGenerator(language);
        // A generator that is not ready leaves the editor content and format unchanged and returns
        // false. With no supported language (no licence) nothing is selected and there is none.
        if (generator == null || !generator.isReady(getShell())) {

            return false;
        }

        renderCode(generator, scroll);
        // Any generator not matched by these four checks falls back to the JAVA_JSON format.
        if (generator instanceof CSharpGenerator) {
            this.codeEditor.setFormat(CodeFormat.CSHARP);
        } else if (generator instanceof PythonGenerator) {
            this.codeEditor.setFormat(CodeFormat.PYTHON);
        } else if (generator instanceof PhpGenerator) {
            this.codeEditor.setFormat(CodeFormat.PHP);
        } else if (generator instanceof RubyGenerator) {
            this.codeEditor.setFormat(CodeFormat.RUBY);

        } else {
            this.codeEditor.setFormat(CodeFormat.JAVA_JSON);
        }
        int offset = AppSettings.getInstance().getLastCaretOffset();
        this.codeEditor.updateContent();

        this.codeEditor.setCaretOffset(offset);

        return true;
    }

    /**
     * Saves the combo text, which after a successful applyLanguage equals selectedLanguage.
     */
    private void saveSelectedLanguage() {
        String language = languageCombo.getText();
        storeLanguage(language);
    }

    /**
     * Each call writes the key and saves the store straight away; with no store nothing is kept.
     */
    private void storeLanguage(String language) {
        if (propertyStore != null) {
            propertyStore.setValue("lastSelectedLanguage", language);
            propertyStore.save();
        }
    }

    /**
     * Picks the stored language if its generator exists and is supported, otherwise the first
     * supported generator in registry order, and stores that choice too. Example: a stored name
     * whose generator is no longer supported, with registry order A unsupported and B supported,
     * selects and saves B. With no supported generator nothing is selected, stored or rendered.
     */
    public void restoreLanguage() {
        String language = propertyStore.getValue("lastSelectedLanguage");
        CodeGenerator generator = GeneratorRegistry.findGenerator(language);

        // Fall back to the first supported generator when the stored one is missing or unsupported
        if (generator == null || !generator.isSupported()) {
            generator = null;
            for (CodeGenerator g : GeneratorRegistry.getGenerators()) {
                if (g.isSupported()) {
                    generator = g;
                    language = generator.getName();
                    break;
                }
            }
        }
        if (generator != null) {
            languageCombo.select(languageCombo.indexOf(generator.getName()));
            storeLanguage(language);

            // Renders with the top line kept, then brings the shell item in line with the newly
            // selected combo text.
            renderCode(generator, true);
            updateShellItem();
        }
    }


}
