package t3.eldanex.gui.functions;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.CTabItem;
import org.eclipse.swt.custom.SashForm;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.ToolBar;
import org.eclipse.swt.widgets.ToolItem;
import org.pmw.tinylog.Logger;

import app.utils.connman.Connection2;
import t3.utils.ar.tabs.TabContent;
import t3.utils.functions.FunctionStore;
import t3.utils.functions.MongoFunctionStore;
import t3.utils.gui.dialogs.MessageDialogs;
import t3.utils.gui.icons.IconKey;
import t3.utils.gui.icons.IconManager;
import t3.utils.state.AbstractQueryBuilder;
import t3.utils.state.TabContext;
import t3.utils.swt.TabPane;
import t3.utils.widgets.NameValidator;

/**
 * The stored functions of a database (its system.js collection): their names on the left, and a
 * tab for each function being edited on the right, where it can be saved, reloaded or removed.
 */
public class FunctionsView extends TabContent {
    final org.eclipse.swt.widgets.List functionList;
    final TabPane tabFolder;
    /** The context handed to the body editors (none for stored functions). */
    Object editorContext;

    private final Connection2 connection;
    private final String database;
    private final FunctionStore store;

    /**
     * @param store where the functions are read and written; null uses the database's system.js
     */
    public FunctionsView(Composite parent, Connection2 connection, String database, FunctionStore store) {
        super(parent, SWT.NONE);
        this.connection = connection;
        this.database = database;
        // Without a store, functions are read and written through the database's system.js.
        this.store = store != null ? store : new MongoFunctionStore();

        setLayout(new GridLayout(1, false));
        SashForm sash = new SashForm(this, SWT.HORIZONTAL);
        sash.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));

        Composite left = new Composite(sash, SWT.NONE);
        GridLayout leftLayout = new GridLayout(1, false);
        leftLayout.marginWidth = 0;
        left.setLayout(leftLayout);
        ToolBar toolBar = new ToolBar(left, SWT.FLAT);
        addTool(toolBar, IconKey.Add, "Add a function", new AddFunctionListener(this));
        addTool(toolBar, IconKey.Edit, "Edit the selected function(s)", new EditFunctionListener(this));
        addTool(toolBar, IconKey.Remove, "Remove the selected function(s)", new DeleteFunctionListener(this));
        ToolItem refresh = new ToolItem(toolBar, SWT.PUSH);
        refresh.setImage(IconManager.getIcon(IconKey.Refresh));
        refresh.setToolTipText("Reload the list of functions");
        refresh.addListener(SWT.Selection, e -> refreshFunctions());

        functionList = new org.eclipse.swt.widgets.List(left, SWT.BORDER | SWT.MULTI | SWT.V_SCROLL);
        functionList.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
        functionList.addMouseListener(new FunctionDoubleClickListener(this));
        functionList.addFocusListener(new FocusRefreshListener(this));

        tabFolder = new TabPane(sash, true);
        // This gives the list a quarter of the width and the tabs three quarters. It must follow
        // creating both children, since SWT needs one weight per child.
        sash.setWeights(new int[] {1, 3});
        // Called last because its callback uses functionList.
        refreshFunctions();
    }

    /**
     * The view restored from its saved state; the context gives "parent" and "connection", the state
     * the database.
     */
    public FunctionsView(JsFunctionTabFactory state, TabContext context) {
        // The context may give no "functionStore"; the null then selects the default store.
        this((Composite) context.get("parent"), (Connection2) context.get("connection"),
                (String) state.get("database"), (FunctionStore) context.get("functionStore"));
    }

    private static void addTool(ToolBar toolBar, IconKey icon, String tip, org.eclipse.swt.events.SelectionListener l) {
        ToolItem item = new ToolItem(toolBar, SWT.PUSH);
        item.setImage(IconManager.getIcon(icon));
        item.setToolTipText(tip);
        item.addSelectionListener(l);
    }

    public Connection2 getConnection() {
        return connection;
    }

    public String getDatabase() {
        return database;
    }

    /** Runs the action on the UI thread unless the view has been closed. */
    private void inUi(Runnable action) {
        // Store callbacks may arrive off the UI thread. The first check is needed because
        // getDisplay fails on a disposed widget. The second is needed because the view can close
        // before the queued action runs.
        if (!isDisposed()) {
            getDisplay().asyncExec(() -> {
                if (!isDisposed()) {
                    action.run();
                }
            });
        }
    }

    /** Reads the function names again, keeping the selection where the names remain. */
    public void refreshFunctions() {
        store.listFunctions(connection, database, (names, others) -> inUi(() -> {
            // Read before setItems, which drops the selection. Names that no longer exist are not
            // reselected.
            List<String> selected = Arrays.asList(functionList.getSelection());
            functionList.setItems(names.toArray(new String[0]));
            for (String name : selected) {
                int index = functionList.indexOf(name);
                if (index >= 0) {
                    functionList.select(index);
                }
            }
        }), this::showError);
    }

    private void showError(Throwable error) {
        Logger.warn(error, "Stored functions");
        // Logged on the calling thread; the dialog is shown on the UI thread.
        inUi(() -> ErrorDialogs.showThrowableError(getShell(), error));
    }

    /** Opens a tab for a new, unsaved function. */
    public void addFunction() {
        // A null name marks the tab unsaved, so reload and remove do nothing for it until the
        // first save.
        JsFunctionTab tab = JsFunctionTab.create(this, tabFolder, null, null);
        tabFolder.setSelection(tab.tab);
    }

    public void editFunctions(List<String> names) {
        names.forEach(this::editFunction);
    }

    /** Selects the function's tab, or loads the function into a new one. */
    public void editFunction(String name) {
        JsFunctionTab open = findTab(name);
        if (open != null) {
            open.selectTab();
            return;
        }
        // The load runs through the store; the tab is created only when the source arrives.
        store.loadFunction(connection, database, name, source -> inUi(() -> {
            JsFunctionTab tab = JsFunctionTab.create(this, tabFolder, name, source);
            tab.refreshDetails(source, true);
            tabFolder.setSelection(tab.tab);
        }), this::showError);
    }

    private JsFunctionTab findTab(String name) {
        for (CTabItem item : tabFolder.getItems()) {
            Control control = item.getControl();
            // Tabs of unsaved functions have a null functionName, so the call is on the argument,
            // which must not be null.
            if (control instanceof JsFunctionTab && name.equals(((JsFunctionTab) control).functionName)) {
                return (JsFunctionTab) control;
            }
        }
        return null;
    }

    /** Removes the selected functions after the user confirms, closing their tabs. */
    public void removeFunctions() {
        List<String> names = new ArrayList<>(Arrays.asList(functionList.getSelection()));
        if (names.isEmpty()) {
            MessageDialogs.showMessage(getShell(), "Remove function(s)", "Please select the function(s) you would like to remove.");
            return;
        }
        deleteFunctions(names);
    }

    private void deleteFunctions(List<String> names) {
        if (!ErrorDialogs.confirmRemove(getShell(), ErrorDialogs.joinFunctionNames(names))) {
            return;
        }
        // Tabs close only after the store reports success; on failure they stay open.
        store.deleteFunctions(connection, database, names, () -> inUi(() -> {
            for (String name : names) {
                JsFunctionTab tab = findTab(name);
                if (tab != null) {
                    tab.tab.dispose();
                }
            }
            refreshFunctions();
        }), this::showError);
    }

    /** Removes the tab's function from the database (after the user confirms) and closes the tab. */
    public void removeFunction(JsFunctionTab tab) {
        // An unsaved tab is left open and nothing is asked.
        if (tab.functionName != null) {
            deleteFunctions(Collections.singletonList(tab.functionName));
        }
    }

    /** Saves the tab's function; failures are shown to the user. */
    public void saveFunction(JsFunctionTab tab) {
        // The result is dropped, since trySaveFunction already shows every failure it reports.
        trySaveFunction(tab);
    }

    /**
     * Writes the tab's function under the name in its header; a renamed function is removed under
     * its old name. An invalid name or body, a refused overwrite or an error gives false.
     */
    public boolean trySaveFunction(JsFunctionTab tab) {
        String name = tab.getFunctionName();
        // isValid gives null for a valid name, otherwise the message shown.
        String invalid = new NameValidator().isValid(name);
        if (invalid != null) {
            ErrorDialogs.showErrorMessage(getShell(), invalid);
            return false;
        }
        String body = tab.getNormalizedBody();
        // A null body stops the save without any message here.
        if (body == null) {
            return false;
        }
        // Decided before the write, while functionName still holds the old name. A tab never saved
        // is never a rename.
        boolean renamed = tab.functionName != null && !tab.functionName.equals(name);
        try {
            // The store answers false both when the user keeps the existing function and when the
            // write fails (which it only logs): the failure is told to the user.
            java.util.function.BooleanSupplier confirm = ErrorDialogs.confirmOverwrite(getShell(), name);
            // A one-element array lets the lambda record the answer. It stays false when the store
            // never asks, so a false result then means a failure.
            boolean[] declined = {false};
            if (!store.storeFunction(connection, database, name, body, () -> {
                declined[0] = !confirm.getAsBoolean();
                return !declined[0];
            })) {
                if (!declined[0]) {
                    ErrorDialogs.showErrorMessage(getShell(), "The function " + name + " could not be saved in "
                            + database + ".system.js.");
                }
                return false;
            }
            if (renamed) {
                // The old name is removed only after the new one was written. A failure there goes
                // to showError but does not undo the save below.
                store.deleteFunction(connection, database, tab.functionName, () -> { }, this::showError);
            }
        } catch (RuntimeException e) {
            ErrorDialogs.showThrowableError(getShell(), e);
            return false;
        }
        // From here, reload and remove act on the new name; both are enabled because the function
        // now exists.
        tab.functionName = name;
        tab.setNeedsSave(false);
        tab.updateTabLabel();
        tab.reloadItem.setEnabled(true);
        tab.removeItem.setEnabled(true);
        tab.refreshDetails(body, true);
        refreshFunctions();
        return true;
    }

    /** Replaces the tab's body with the function as stored. */
    public void reloadFunction(JsFunctionTab tab) {
        // Nothing is stored for an unsaved tab.
        if (tab.functionName == null) {
            return;
        }
        store.loadFunction(connection, database, tab.functionName, source -> inUi(() -> {
            tab.setBody(source);
            tab.setNeedsSave(false);
            tab.refreshDetails(source, true);
        }), this::showError);
    }

    /** Selects the tab's function in the list. */
    public void selectTab(JsFunctionTab tab) {
        // A function missing from the list leaves nothing selected.
        functionList.deselectAll();
        if (tab.functionName != null) {
            int index = functionList.indexOf(tab.functionName);
            if (index >= 0) {
                functionList.select(index);
            }
        }
    }

    @Override
    public AbstractQueryBuilder saveState() {
        // Only the database is saved; the connection and store come from the context when
        // restored.
        JsFunctionTabFactory state = new JsFunctionTabFactory();
        state.put("database", database);
        return state;
    }
}
