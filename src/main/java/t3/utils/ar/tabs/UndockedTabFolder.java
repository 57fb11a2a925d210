package t3.utils.ar.tabs;

import java.util.List;
import java.util.function.Consumer;

import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.CTabItem;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.widgets.Shell;
import org.pmw.tinylog.Logger;

import app.eldanex.gui.AppWindow;
import app.utils.TabActions;
import t3.utils.state.AbstractQueryBuilder;
import t3.utils.state.ActionCallback;
import t3.utils.state.StateStore;
import t3.utils.state.TabContext;
import t3.utils.swt.UiThread;

/**
 * A tab folder hosted in its own shell outside the main window; its state is stored under a shared
 * key and restored at startup.
 */
public final class UndockedTabFolder extends EditorContainer implements ActionCallback {

    /**
     * The key under which undocked windows are stored
     */
    private static final String UNDOCKED_TAB_FOLDER_KEY = "UndockedDTabFolderComposite";


    /**
     * Restore each stored undocked window into a new shell; the shell is disposed
     * if the window could not be restored
     *
     * @param tabHost - a tab host manager that creates the shells
     * @param createMenuCallback - a callback to call to create a menu
     */
    public static void restoreUndockedWindows(TabHost tabHost, Consumer createMenuCallback) {

        // Restoration opens one new shell per stored window; a window whose restore yields null
        // has its shell disposed, so no empty shell stays open.
        List<AbstractQueryBuilder> windows = StateStore.getInstance().getList(UNDOCKED_TAB_FOLDER_KEY);
        for(AbstractQueryBuilder window : windows) {
            Shell shell = tabHost.createDetachedShell((Rectangle) null);

            TabContext context = new TabContext("shell", shell, "createMenuCallback", createMenuCallback);
            UndockedTabFolder folder = ActionCallback.restore(UndockedTabFolder.class, window, context);

            if(folder == null) {
                shell.dispose();
            }

        }

    }

    /**
     * Show the container once it has been restored
     */
    public void onRestored() {
        showContainer();
    }

    // ---------------------------------------------------------------------------------

    /**
     * Constructor - create a new undocked tab folder in the given shell
     *
     * @param parent - the shell to live in
     * @param createMenuCallback - a callback to call which creates the menu bar
     */
    public UndockedTabFolder(Shell parent, Consumer createMenuCallback) {
        // A failure during setup disposes the root control before rethrowing, so a half-built
        // window is not left on screen.
        super(parent, createMenuCallback);

        try {

            createMainFolder();
            addTabListeners();
            addShellListeners();
            requestSave();
        }
        catch(Exception e) {
            Logger.error(e);
            getRoot().dispose();
            throw e;
        }
    }

    /**
     * Constructor - hydrate undocked tab folder from a stored tab folder copy
     *
     * @param tabFolderCopy - a copy of a tab folder to restore from
     * @param context - a context holding the shell to reopen in and a callback to create
     *                the menu
     */
    UndockedTabFolder(
        TabFolderCopy tabFolderCopy,
        TabContext context) {
        super((Shell) context.get("shell"), (Consumer) context.get("createMenuCallback"));

        // The restoring constructor skips registerContainer, unlike the public one.
        restoreWindowState(tabFolderCopy);
        restoreFormLayout(tabFolderCopy);
        addTabListeners();
        addShellListeners();
    }

    /** {@inheritDoc} */
    @Override
    protected void showContainer() {
        Shell shell = getShell();
        shell.open();
        UiThread.activateShell(shell);
        super.showContainer();
        AppWindow.getInstance().setActiveController( getActiveFolder().getController() );
    }

    /**
     * Listens for close requests on tab items and for disposal of the shell
     */
    private void addTabListeners() {

        // Close events for a tab item are vetoed unless TabActions allows selecting it; an allowed
        // close also counts as a tab selection.
        getHostShell().addListener(SWT.Close, e -> {

            if(e.item instanceof CTabItem) {
                e.doit = TabActions.canSelect((CTabItem) e.item);
                if(e.doit) { onTabSelected(); }
            }

        });

        getHostShell().addDisposeListener(e -> {
            // Unregistration is skipped while the main window is closed, so shutdown leaves the
            // stored undocked windows in place for the next restore.
            if(AppWindow.getInstance().isOpen()) {
                EditorContainer.unregister(getHostShell());
            }
        });

    }

    /**
     * Removes a tab folder and persists the state
     */
    @Override
    public void removeFolder(TabFolder pTabFolder) {
        super.removeFolder(pTabFolder);
        // State is written after each removal so the stored copy matches the folders still shown.
        requestSave();
    }

    /**
     * Get the shell this composite is in
     * @return - the grandparent shell object
     */
    @Override
    protected Shell getHostShell() {
        // The shell is taken from the top control's parent rather than from this object directly.
        return getRoot().getParent().getShell();
    }

    /** {@inheritDoc} */
    public void closeContainer(boolean deleteFileFromDb, boolean closeAllTabs) {}

    /** {@inheritDoc} */
    public void resetLayout() {}

    /**
     * @return false for an undocked container
     */
    @Override
    public boolean isPrimary() { return false; }

    /**
     * When a tab leaves this container, check if it was the last one
     * @param contentTabItem - the tab that has just left
     */
    @Override
    protected void onTabRemoved(ContentTabItem contentTabItem) {
        super.onTabRemoved(contentTabItem);

        //if last tab has been closed, close the detached window
        if((getFolders().isEmpty()
            ||
            (getFolders().size() == 1 && getFolders().get(0).getItemCount() == 0))
            && getShell() != null) {
            EditorContainer.unregister( getShell() );
            getShell().dispose();
        }
    }

    /**
     * Listens for the undocked tab folder shell being resized or moved
     */
    private void addShellListeners() {

        Shell shell = getHostShell();

        //if shell is resized
        shell.addListener(SWT.Resize, e -> requestSave());

        //if shell is moved
        shell.addListener(SWT.Move, e -> requestSave());

    }

    /**
     * An undocked tab folder allows for re-docking
     * @return true
     */
    public boolean canRedock() { return true; }

    /**
     * Make a copy of the undocked tab folder as a TabFolderCopy
     *
     * @return a tab folder copy of this undocked tab folder
     */
    public final TabFolderCopy createTabFolderCopy() {

        // The layout is saved before the folders, so the stored copy lists the split structure
        // first.
        TabFolderCopy tabFolderCopy = new TabFolderCopy(this);

        //save split composite layout
        saveWindowState(tabFolderCopy);

        //save each tab folder
        saveFormLayout(tabFolderCopy);

        return tabFolderCopy;
    }

    /**
     * Get the tab folder as a storable copy
     * @return a copy of this tab folder
     */
    @Override
    public AbstractQueryBuilder toState() {
        return createTabFolderCopy();
    }

}
