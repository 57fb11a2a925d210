/*
 * Builds the output options of a map-reduce job inside a scrolled composite: an output action, an
 * output collection and database, sharded and non-atomic checkboxes, and a preview limit. The
 * current OutputAction decides which controls are enabled. The database combo shows labels from
 * the owner's connection, and a BiMap maps them to database names in both directions.
 * collectParameters checks the fields and fills the job report. captureState and restoreState
 * carry the action and the output database across sessions, and a restored database is applied on
 * the first refreshOutput.
 */
package t3.eldanex.gui.mapreduce;

import com.google.common.base.Strings;
import com.google.common.collect.BiMap;
import com.google.common.collect.HashBiMap;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.ScrolledComposite;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Text;

import app.utils.connman.Connection2;
import t3.utils.mapreduce.OutputAction;
import t3.utils.state.ActionCallback;
import t3.utils.state.AbstractQueryBuilder;
import t3.utils.state.TabContext;
import t3.utils.swt.GridDataBuilder;
import t3.utils.swt.LayoutFactory;
import t3.utils.swt.UiThread;

public final class TableViewType extends ParametersTab {

    /**
     * The action selected when the widgets are built, through setOutput in createContents.
     */
    public final OutputAction defaultAction = OutputAction.INLINE;

    public final boolean allowSharding = false;

    public final boolean allowNonAtomic = false;

    /**
     * Read by updateEnabledState and collectParameters; setOutput and restoreState assign it,
     * while saveExtra reads the combo's text instead.
     */
    protected OutputAction outputAction;

    protected Label outputCollectionLabel;
    protected Text outputCollectionText;

    Text limitText;

    Combo outputActionCombo;

    /**
     * Kept in the same order as the combo's items, so outputActions.indexOf(action) is the combo
     * index of that action.
     */
    protected List<OutputAction> outputActions = new ArrayList<>();

    protected Label outputDatabaseLabel;
    protected Combo databaseCombo;

    // display name -> database name
    private final BiMap<String, String> databaseNames = HashBiMap.create();

    // A restored tab's saved output database (a database name, or a combo index in older saves),
    // selected once its connection's databases are listed.
    private Object restoredDatabase;

    protected Button shardedButton;
    protected Button nonAtomicButton;

    private final static String TAB_NAME = "OptionsTab";

    /**
     * A tab found for the owner's context is used as it is; only a newly built one gets onCreated.
     */
    public static TableViewType findOrCreate(MapReduceTab owner)
    {
        final TabContext context = new TabContext("owner", owner);

        TableViewType t = ActionCallback.find(TableViewType.class, context);
        if (t == null)
        {
            t = new TableViewType(owner);

            t.onCreated();
        }

        return t;
    }

    public TableViewType(MapReduceTab owner)
    {
        super(owner);
        createContents(this);
        tabItem.setToolTipText("Set the various options");
    }

    /**
     * Restore path: builds the widgets through the public constructor first, then marks the tab as
     * restored and takes its saved output action and output database.
     */
    TableViewType(OptionsTabState state, TabContext context) {

        // The public constructor builds the widgets with the inline default; restoreState then
        // replaces the action and keeps the saved database for refreshOutput.
        this((MapReduceTab) context.get("owner"));
        onRestored();
        restoreState(state);
    }

    @Override
    public String getTabName() {
        return "Options";
    }

    protected void createContents(Composite parent) {

        // Scrolled so that the options stay reachable when the tab is smaller than their computed
        // size (see setMinSize below).
        final ScrolledComposite container = new ScrolledComposite(parent, SWT.H_SCROLL | SWT.V_SCROLL);
        container.setLayoutData(GridDataBuilder.newData().grab(true, true).toGridData());
        final Composite comp = new Composite(container, SWT.NONE);
        comp.setLayoutData(GridDataBuilder.newData().grab( true, true).toGridData());
        comp.setLayout(LayoutFactory.newLayout().margins(5, 5).toGridLayout());
        createOutputControls(comp);

        // Needs every control that updateEnabledState touches, so it runs after
        // createOutputControls; it also replaces the "<collection_name>" placeholder with an empty
        // text.
        setOutput(defaultAction, null);

        container.setContent(comp);
        container.setExpandHorizontal(true);
        container.setExpandVertical(true);
        // The minimum size is computed once, after all controls exist; below it the scroll bars
        // take over.
        container.setMinSize(comp.computeSize(SWT.DEFAULT, SWT.DEFAULT));

    }

    protected void createOutputControls(Composite parent) {

        Composite comp = new Composite(parent, SWT.NONE);
        // Each row is a label, its control and the item that UiThread.addInfo adds; the sharding
        // row spans all three columns.
        comp.setLayout(LayoutFactory.newLayout().columns(3).toGridLayout());
        comp.setLayoutData(GridDataBuilder.newData().grab(true, false).toGridData());

        final OptionsFocusListener focusListener = new OptionsFocusListener(this);
        final OptionsSelectionListener selectionListener = new OptionsSelectionListener(this);

        // output action

        new Label(comp, SWT.NONE).setText("Output action:");

        outputActionCombo = UiThread.createCombo(comp);
        outputActionCombo.setLayoutData(GridDataBuilder.newData().grab(true, false).toGridData());

        // The combo and outputActions are filled in the same loop so that their indexes match.
        for (final OutputAction option : OutputAction.values()) {
            outputActionCombo.add(option.toString());
            outputActions.add(option);
        }

        // Action Listeners
        outputActionCombo.addSelectionListener(new OutputActionSelectionListener(this));
        outputActionCombo.addFocusListener(focusListener);

        // Construct Tool Tip String
        String outputModes = Arrays.asList(OutputAction.values()).stream()//
                .map(s -> s.toString().toUpperCase() + ": " + s.getHelp())//
                .reduce((s1, s2) -> s1 == null ? s2 : s1 + "\n\n" + s2).get();

        String outputString = String.join("\n\n", outputModes);

        outputActionCombo.setToolTipText(outputString);
        UiThread.addInfo(comp, outputString);
        outputActionCombo.addModifyListener(e -> owner.setModified(true));
        registerField(outputActionCombo, "outputAction");

        // output collection

        outputCollectionLabel = new Label(comp, SWT.NONE);
        outputCollectionLabel.setText("Output collection:");

        outputCollectionText = new Text(comp, SWT.BORDER);
        outputCollectionText.setText("<collection_name>");
        outputCollectionText.setLayoutData(GridDataBuilder.newData().grab(true, false).toGridData());
        outputCollectionText.selectAll();
        UiThread.addInfo(comp, "The collection to export the results. Will be created if it does not already exist.");
        outputCollectionText.addModifyListener(e -> owner.setModified(true));
        outputCollectionText.addFocusListener(focusListener);
        registerField(outputCollectionText, "outputCollection");

        // output database

        outputDatabaseLabel = new Label(comp, SWT.NONE);
        outputDatabaseLabel.setText("Output database:");

        databaseCombo = UiThread.createCombo(comp);
        databaseCombo.setLayoutData(GridDataBuilder.newData().grab(true, false).toGridData());

        UiThread.addInfo(comp, "The name of the database that you want the map-reduce operation to write its output.\n\nBy default this will be the same database as the input collection.");
        databaseCombo.addModifyListener(e -> owner.setModified(true));
        databaseCombo.addFocusListener(focusListener);

        // Fills the combo from the owner's connection. With nothing selected yet,
        // getSelectedDatabase falls back to the owner's input database, so a new tab preselects
        // the input database when the connection lists it.
        reloadDatabases();

        registerField(databaseCombo, "outputDatabase");

        // shard output?

        Composite shardingComp = new Composite(comp, SWT.NONE);
        // Eight cells in one row: the sharded checkbox and its info, an indent label, the
        // non-atomic checkbox and its info, a spacer, and the preview-limit composite with the
        // info that createPreviewLimit adds to this composite.
        shardingComp.setLayout(LayoutFactory.newLayout().columns(8).toGridLayout());
        shardingComp.setLayoutData(GridDataBuilder.newData().grab(true, false).span(3, 1).toGridData());
        shardedButton = UiThread.createCheckbox(shardingComp);
        shardedButton.setText("Sharded output");
        shardedButton.setSelection(false);
        UiThread.addInfo(shardingComp, "If checked *and* you have enabled sharding on output database, the map-reduce operation will shard the output collection using the _id field as the shard key.");
        shardedButton.addSelectionListener(new ShardedToggleListener(this));
        shardedButton.addFocusListener(focusListener);
        shardedButton.addSelectionListener(selectionListener);
        registerField(shardedButton, "sharded");

        // Add a dummy label for indentation
        new Label(shardingComp, SWT.NONE).setText("   ");

        nonAtomicButton = UiThread.createCheckbox(shardingComp);
        nonAtomicButton.setText("Non-atomic");
        nonAtomicButton.setSelection(false);
        UiThread.addInfo(shardingComp, "By default unchecked. The map-reduce operation locks the database during post-processing. If checked, the post-processing step prevents MongoDB from locking the database: during this time, other clients will be able to read intermediate states of the output collection.\n\nThis applies only to the merge and reduce output modes, which may take minutes to execute.");
        nonAtomicButton.addSelectionListener(new NonAtomicToggleListener(this));
        nonAtomicButton.addFocusListener(focusListener);
        nonAtomicButton.addSelectionListener(selectionListener);
        registerField(nonAtomicButton, "nonAtomic");

        // Spacer label
        new Label(shardingComp, SWT.NONE).setLayoutData(GridDataBuilder.newData().toGridData());

        // preview limit
        createPreviewLimit(shardingComp);
    }

    /**
     * Keeps the user's pick across a reload by reading the database name before the names are
     * reloaded and then finding that name's label among the new items.
     */
    void reloadDatabases()
    {
        // Must run before loadDatabaseNames clears the map, because the selected label is
        // translated through it.
        final String selectedDb = getSelectedDatabase();

        loadDatabaseNames();
        updateDatabaseItems();

        // If "shop" was selected and is still listed, its label is found and selected again; if it
        // was dropped, indexOf gives -1, SWT ignores the out-of-range index, and the combo is left
        // with no selection.
        databaseCombo.select(databaseCombo.indexOf(resolveDatabaseName(selectedDb)));
    }

    private void loadDatabaseNames()
    {

        // With no connection the list is empty, so the combo ends up with no items.
        List<String> databaseList = owner.getConnection() != null //
                ? new ArrayList<>(owner.getConnection().getDatabaseNames()) //
                : new ArrayList<>();

        databaseNames.clear();
        databaseList.forEach(db -> {
            // Database names are unique values here; if two databases get the same label, the
            // later one replaces the earlier under that label.
            String name = Connection2.getDatabaseLabel(owner.getConnection(), db);
            databaseNames.put(name, db);
        });
    }

    void updateDatabaseItems()
    {
        // The labels are sorted in natural String order, so combo indexes follow that order rather
        // than the connection's.
        final String[] items = databaseNames.keySet().stream().sorted().toArray(String[]::new);
        // setItems drops the combo's selection, which is why reloadDatabases selects again
        // afterwards.
        databaseCombo.setItems(items);
    }

    protected void createPreviewLimit(final Composite parent)
    {

        final Composite comp = new Composite(parent, SWT.NONE);
        comp.setLayout(LayoutFactory.newLayout().columns(2).toGridLayout());
        comp.setLayoutData(GridDataBuilder.newData().grab(true, false).toGridData());

        final Label label = new Label(comp, SWT.NONE);
        label.setText("Preview limit:");
        label.setLayoutData(GridDataBuilder.newData().align(SWT.RIGHT, SWT.CENTER).toGridData());

        limitText = new Text(comp, SWT.SINGLE | SWT.LEAD | SWT.BORDER);
        limitText.setText("50");
        limitText.setLayoutData(GridDataBuilder.newData().grab(true, false).toGridData());
        limitText.addModifyListener(e -> owner.setModified(true));
        limitText.addFocusListener(new OptionsFocusListener(this));
        registerField(limitText, "limit");

        final String tt = "Number of documents to show when viewing intermediate steps of the map-reduce process.\n\nThese are inline results of custom map-reduce jobs which are limited to maximum BSON document size";

        UiThread.addInfo(parent, tt);

    }

    /**
     * A null action is derived from the collection: an empty one gives INLINE and a named one
     * gives MERGE, so setOutput(null, "out") selects MERGE and shows "out". A null collection
     * becomes "".
     */
    public void setOutput(OutputAction action, String collection) {

        collection = Strings.nullToEmpty(collection);

        if (action == null)
        {
            if (collection.isEmpty())
            {
                action = OutputAction.INLINE;
            }
            else
            {
                action = OutputAction.MERGE;
            }
        }

        outputActionCombo.select(outputActions.indexOf(action));
        outputAction = action;
        outputCollectionText.setText(collection);
        updateEnabledState();

    }

    protected void updateEnabledState() {
        // The tooltip shrinks to the current action's help and replaces the list of all actions
        // set when the combo was built.
        outputActionCombo.setToolTipText(outputAction != null ? outputAction.getHelp() : "");

        outputCollectionLabel.setEnabled(outputAction != OutputAction.INLINE);
        outputCollectionText.setEnabled(outputAction != OutputAction.INLINE);

        outputDatabaseLabel.setEnabled(outputAction != OutputAction.INLINE);
        databaseCombo.setEnabled(outputAction != OutputAction.INLINE);

        shardedButton.setEnabled(outputAction != OutputAction.INLINE);
        // Non-atomic applies only to the merge and reduce output modes, as its info text says.
        nonAtomicButton.setEnabled(outputAction == OutputAction.MERGE || outputAction == OutputAction.REDUCE);
    }

    public void selectDatabase(String dbName)
    {
        // It can be called after the widgets are disposed; it then returns without effect.
        if (databaseCombo.isDisposed())
        {
            return;
        }

        // Takes a database name and looks up its label, falling back to the name itself; when
        // neither is listed, the selection stays as it was.
        final int index = databaseCombo.indexOf(databaseNames.inverse().getOrDefault(dbName, dbName));

        if (index != -1)
        {
            databaseCombo.select(index);
        }
    }

    /**
     * Returns the database name behind the selected label, or the owner's input database when
     * nothing is selected; it loads the names first if the map is still empty, as on the first
     * reloadDatabases.
     */
    public String getSelectedDatabase()
    {
        final int index = databaseCombo.getSelectionIndex();
        if (databaseNames.isEmpty())
        {
            loadDatabaseNames();
        }
        return index != -1 ? databaseNames.get(databaseCombo.getItem(index)) : owner.getDatabaseName();
    }

    /**
     * Maps a database name to its display label through the inverse BiMap; a name without a label
     * comes back unchanged.
     */
    private String resolveDatabaseName(final String displayName)
    {
        return databaseNames.inverse().getOrDefault(displayName, displayName);
    }

    /**
     * Reloads the output databases, e.g. after databases were added or dropped or the restored tab
     * got its connection; a restored tab's saved output database is selected on the first reload.
     */
    void refreshOutput()
    {
        if (!databaseCombo.isDisposed())
        {
            reloadDatabases();
            // Older saves hold a combo index, which is applied as it is against the newly sorted
            // items.
            if (restoredDatabase instanceof Number)
            {
                databaseCombo.select(((Number) restoredDatabase).intValue());
                // Cleared after its first use so that later reloads keep the user's own pick.
                restoredDatabase = null;
            }
            else if (restoredDatabase instanceof String)
            {
                // Newer saves hold the database name, which selectDatabase turns into its label.
                selectDatabase((String) restoredDatabase);
                restoredDatabase = null;
            }
        }
    }

    /**
     * Shows the changed output options in the tab's title.
     */
    void refreshTabs()
    {
        refreshPanel();
    }

    @Override
    public void setActive(boolean activating) {
        super.setActive(activating);

        if (activating) {
            outputActionCombo.setFocus();
        }
    }

    @Override
    protected List<String> collectParameters(Map<String, Object> report) {

        // These entries go in before any check, so the report holds them even when errors come
        // back.
        report.put("outAction", outputAction);
        report.put("inputDB", owner.getDatabaseName());
        report.put("mapReduce", owner.getCollectionName());

        List<String> parameterErrors = new ArrayList<>(1);

        // input
        if (owner.getCollectionName().isEmpty()) {

            parameterErrors.add("[Map-Reduce] Input collection required");
            owner.refreshSelector();

        }

        // Inline output needs no collection or database, so only the input check applies.
        if (outputAction == OutputAction.INLINE) {
            return parameterErrors;
        }

        // output collection
        String out = outputCollectionText.getText().trim();
        // Only the first matching rule counts: empty, then the prefixes "$", "system." and ".";
        // for example " system.out " is trimmed to "system.out", rejected, and given no "out"
        // entry.
        if (out.isEmpty()) {
            parameterErrors.add("[" + getTabName() + "] Output collection missing");
        } else if (out.startsWith("$")) {
            parameterErrors.add("[" + getTabName() + "] Collection name cannot start with '$'");
        } else if (out.startsWith("system.")) {
            parameterErrors.add("[" + getTabName() + "] Collection name cannot start with 'system.'");
        } else if (out.startsWith(".")) {
            parameterErrors.add("[" + getTabName() + "] Collection name cannot start with '.'");
        } else {
            report.put("out", out);
        }

        // output database
        report.put("db", getSelectedDatabase());

        // shard output?
        if (shardedButton.isEnabled()) {
            // An enabled checkbox means the action is not inline, and for non-atomic that it is
            // merge or reduce; only then is its value reported.
            report.put("sharded", shardedButton.getSelection());
        }

        // atomic?
        if (nonAtomicButton.isEnabled()) {
            report.put("nonAtomic", nonAtomicButton.getSelection());
        }


        return parameterErrors;
    }


    public static String getSubordinateStateKey()
    {
        return "optionsTab";
    }

    /**
     * Saves the base state; saveExtra adds the output action and the output database name.
     */
    public final OptionsTabState captureState()
    {
        final OptionsTabState state = new OptionsTabState();

        saveBaseState(state);

        saveExtra(state);

        return state;
    }

    private void saveExtra(OptionsTabState state)
    {
        // Read from the combo: a pick saves the session on the combo's Modify, before its Selection
        // updates outputAction.
        state.put("outAction", outputActionCombo.getText());
        // A restored database name that refreshOutput has not yet applied is saved back as it is,
        // so saving before the databases are listed keeps it; an older index is not carried this
        // way, and the current pick is saved instead.
        state.put("outputDatabaseName", restoredDatabase instanceof String
                ? (String) restoredDatabase : getSelectedDatabase());
    }

    /**
     * Takes the action from the "outAction" entry and refreshes which controls are enabled; keeps
     * the saved output database until refreshOutput lists the connection's databases.
     */
    private void restoreState(final OptionsTabState state)
    {
        // Parses the combo text that saveExtra stored.
        this.outputAction = OutputAction.fromString((String) state.get("outAction"));
        final Object savedName = state.get("outputDatabaseName");
        // Newer saves hold "outputDatabaseName"; otherwise the older "outputDatabase" entry is
        // taken, which may be a combo index.
        this.restoredDatabase = savedName instanceof String ? savedName : state.get("outputDatabase");
        // Enables or disables the controls to match the restored action.
        updateEnabledState();
    }

    @Override
    public AbstractQueryBuilder getState()
    {
        return captureState();
    }
}
