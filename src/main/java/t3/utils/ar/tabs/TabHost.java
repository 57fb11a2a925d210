/*
 * Primary editor container of the main window, obtained through getOrCreate. It first asks
 * ActionCallback.lookup to rebuild a host from the state saved under FOLDER_ID; otherwise it
 * builds a new host with one folder holding a Quickstart tab and keeps the saved state for a later
 * restoreTabs call. The Quickstart item and its panel are tracked in quickstartTab and tipPanel:
 * move and dispose listeners keep both pointing at the live item, and placeTab adopts any placed
 * tab whose content is a BaseTipPanel. Its saved state is a TabFolderState holding the form layout
 * and window state.
 */
package t3.utils.ar.tabs;

import java.util.function.Consumer;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Shell;
import org.pmw.tinylog.Logger;

import app.eldanex.gui.AppWindow;
import t3.eldanex.gui.tips.BaseTipPanel;
import t3.eldanex.gui.tips.TabFactory;
import t3.utils.store.AppSettings;
import t3.utils.state.AbstractQueryBuilder;
import t3.utils.state.ActionCallback;
import t3.utils.state.StateStore;
import t3.utils.state.TabContext;
import t3.utils.swt.LayoutFactory;
import t3.utils.swt.UiThread;

public final class TabHost extends EditorContainer implements ActionCallback  {

    /**
     * Content of the tracked Quickstart tab; reset to null when that tab is disposed with its
     * content.
     */
    private BaseTipPanel tipPanel = null;

    private static final String FOLDER_ID = "PrimaryDTabFolderComposite";

    /**
     * Tracked Quickstart item; it moves to the new item on moveTo and becomes null on dispose,
     * through listeners added in configureQuickstartTab.
     */
    private ContentTabItem quickstartTab;

    /**
     * True once the tabs of the last session are in this host.
     */
    private boolean restored;

    /** What the last session saved, as found when this host was built fresh. */
    private AbstractQueryBuilder savedState;

    public static TabHost getOrCreate(Composite parent, Consumer createMenuCallback) {
        // Read even when a new host is built, so restoreTabs can apply it later.
        AbstractQueryBuilder state = StateStore.getInstance().getBuilder(FOLDER_ID);
        
        TabContext dto = new TabContext(
        		"parent", parent,
        		"createMenuCallback", createMenuCallback);
        
        // When lookup yields null, a new host is built and keeps the state for restoreTabs.
        TabHost host = ActionCallback.lookup(TabHost.class, state, dto);
        if (host == null) {
            host = new TabHost(parent, createMenuCallback);
            host.savedState = state;
            host.initialize();
        }
        return host;
    }

    @Override
    public void onTabSelected() {
        redraw();
    }

    private TabHost(Composite parent, Consumer createMenuCallback) {
        super(parent, createMenuCallback);

        getRoot().setLayout(
        		LayoutFactory.builder()
        			.spacing(0, 0)
        			.margins(2, 5, 8, 5)
        			.build());

        // The Quickstart tab goes in at index 0 of the first folder.
        TabFolder first = createFolder();
        createQuickstart(first);
        addShellListeners();
    }

    /**
     * private constructor for reopening instance
     *
     * @param state  the saved folder state
     * @param dto    the constructor arguments
     */
    TabHost(TabFolderState state, TabContext dto) {
        // The keys match those put into the TabContext by getOrCreate.
        super((Composite) dto.get("parent"), (Consumer) dto.get("createMenuCallback"));

        getRoot().setLayout(
        		LayoutFactory.builder()
        			.spacing(0, 0)
        			.margins(2, 5, 8, 5)
        			.build());

        // On any failure, the root composite is disposed before the exception is rethrown, so a
        // half-built host is not left on screen.
        try {
            restoreFormLayout(state);
            restoreWindowState(state);
            restoreState(state);
            addShellListeners();
            // Marks the host as restored so restoreTabs does nothing.
            restored = true;

        } catch (Exception xe) {
            Logger.error(xe);
            getRoot().dispose();
            throw xe;
        }
    }

    @Override
    protected Shell getHostShell() {
        return AppWindow.getShell();
    }

    public boolean isRestored() {
        return restored;
    }

    /**
     * Restores the tabs saved by the last session into a host that was built fresh; does nothing
     * once they are in.
     */
    public void restoreTabs() {
        if (restored) {
            return;
        }
        // Set before restoring, so a failing or repeated call cannot apply the saved layout twice.
        restored = true;
        AbstractQueryBuilder state = savedState;
        // Only a state with a "form" entry has a layout to restore.
        if (state != null && state.get("form") != null) {
            restoreFormLayout(state);
        }
    }

    @Override
    public boolean isPrimary() {
        return true;
    }

    @Override
    protected void onFolderSelected() {
        super.onFolderSelected();
        AppWindow.getInstance().onActivate(this);
    }

    @Override
    public void onFolderAdded(TabFolder f) {
        super.onFolderAdded(f);
        refreshLayout();
    }

    public void updateQuickstart(boolean focus, boolean reopen) {
        TabFolder folder = getContentFolder();

        // With reopen, a leftover untracked Quickstart is disposed; then, if the settings allow,
        // the tracked one is selected or a new one is made in the first folder.
        if (reopen) {
            closeQuickstartTab();
            if (!shouldOpenQuickstart()) { return; }
        	if (hasQuickstartTab()) {
                selectQuickstart(folder);
        	} else {
        	    createQuickstartInFirst();
        	}
        } else {
            // Without reopen, an empty first folder gets a Quickstart even when focus is false.
            if (noTabsOpen()) {
                createQuickstartInFirst();
            } else if (focus && folder != null && hasQuickstartTab()) {
                selectQuickstart(folder);
            } else if (focus) {
                // Reached on focus when there is no tracked Quickstart or its folder is null, so a
                // new one is created.
                createQuickstartInFirst();
            }
        }
    }

    private void createQuickstartInFirst() {
        if (getFolders().isEmpty()) {
            Logger.warn("Empty folder list, will not create quickstart tab");
            return;
        }
        createQuickstart(getFolders().get(0));
    }

    private boolean shouldOpenQuickstart() {
        AppSettings settings = AppSettings.getInstance();
        // Both the restore-tabs setting and the open-Quickstart setting must be on.
        return settings.isRestoreTabs() && settings.isOpenQuickstart();
    }

    private boolean noTabsOpen() {
        if (getFolders().isEmpty()) {
            Logger.warn("Empty folder list, meaning there is no tabs open");
            return true;
        }
        // Only the first folder counts; other folders may still hold tabs.
        return getFolders().get(0).getItemCount() == 0;
    }

    private void selectQuickstart(TabFolder folder) {
        if (!hasQuickstartTab()) { return; }
        if (folder == null) { return; }

        tipPanel.setFocus();
        folder.setSelection(quickstartTab);
        AppWindow.getInstance().onActivate(this);
    }

    public void reopenQuickstart() {
        if (!hasQuickstartTab()) { return; }

        // The panel is rebuilt in whatever folder the tab is in now, which can differ after a
        // move; the tab item itself is kept.
        TabFolder topFolder = quickstartTab.getFolder();
        disposeQuickstartControl();
        attachTipPanel(topFolder);
    }

    private void disposeQuickstartControl() {
    	if (!UiThread.isDisposed(tipPanel)) {
    	    tipPanel.dispose();
    	    tipPanel = null;
    	}
    }

    private void createQuickstart(TabFolder folder) {
        // Index 0 and closeable false: the tab goes first and cannot be renamed.
        quickstartTab = new ContentTabItem(folder, 0, false);
        configureQuickstartTab();

        attachTipPanel(folder);

        // The window instance can be null while the host is first built, so activation is skipped
        // then.
        if (AppWindow.getInstance() != null) {
            AppWindow.getInstance().onActivate(this);
        }

        notifyChanged();
    }

    private void attachTipPanel(TabFolder folder) {
        tipPanel = TabFactory.createTab(folder);
        // setControl accepts only TabContent, so the panel from TabFactory must be one.
        quickstartTab.setControl(tipPanel);
        folder.setSelection(quickstartTab);
        tipPanel.setFocus();

        updateCloseButton();
    }

    private void configureQuickstartTab() {
        if (quickstartTab == null) { return; }

        quickstartTab.setText("Quickstart");
        // Only the close flag is set here; the close button is handled by updateCloseButton.
        quickstartTab.setCloseEnabled(false);

        // Keeps the field on the live item after moveTo; this listener is copied to the new item
        // too, so later moves are followed.
        quickstartTab.addMoveListener((c, n) -> {
            quickstartTab = n; // current becomes next
        });

        // Stored as a dispose factory, so it runs when the item is disposed with its content but
        // not when it is moved.
        quickstartTab.addDisposeListener((event) -> {
            this.quickstartTab = null;
            if (!UiThread.isDisposed(tipPanel)) { tipPanel.dispose(); }
            tipPanel = null;
        });
    }

    @Override
    public void updateCloseButton() {
        if (hasQuickstartTab()) {
            // The button is hidden while the first folder holds exactly one tab.
            quickstartTab.setShowClose(!isSingleTab());
        }
    }

    private boolean isSingleTab() {
        if (!hasQuickstartTab()) { return false; }
        if (getFolders() == null) { return false; }
        if (getFolders().isEmpty()) { return false; }
        // Counts the tabs in the first folder only, wherever the Quickstart sits.
        return getFolders().get(0).getContents().length == 1;
    }

    private void closeQuickstartTab() {
        ContentTabItem v = findQuickstartTab();
        if (v != null) { v.dispose(); }
    }

    /**
     * Finds an untracked quickstart tab in the first folder
     */
    private ContentTabItem findQuickstartTab() {
        // Returns null while a tracked quickstart exists. It only finds leftovers, matched by the
        // text "Quickstart" and BaseTipPanel content.
        if (hasQuickstartTab()) { return null; }

        // Needs at least one folder; with an empty list get(0) throws.
        for (ContentTabItem tab : getFolders().get(0).getContents()) {

            if (!"Quickstart".equals(tab.getText())) { continue; }
            if (! (tab.getContent() instanceof BaseTipPanel) ) { continue; }

            return tab;
        }

        return null;
    }

    protected boolean hasQuickstartTab() {
        return !UiThread.isDisposed(quickstartTab);
    }

    @Override
    protected TabFolder findDefaultFolder() {
        // The default folder is the one holding the tracked Quickstart, or null when none is
        // tracked.
        if (quickstartTab != null) {
            return quickstartTab.getFolder();
        }

        return null;
    }

    public void activateContent() {
        // These hooks reach the panel only while the tracked tab is live.
        if (hasQuickstartTab()) { tipPanel.onActivated(); }
    }

    public void deactivateContent() {
        if (hasQuickstartTab()) { tipPanel.onDeactivated(); }
    }

    public void refreshContent() {
        if (hasQuickstartTab()) { tipPanel.onRefresh(); }
    }

    private TabFolder getContentFolder() {
        if (!hasQuickstartTab()) { return null; }
        return tipPanel.getTabFolder();
    }

    public boolean isPersistent() {
        return true;
    }

    public String getWindowName() {
        return FOLDER_ID;
    }

    public final TabFolderState captureFolderState() {
        // Form layout and window state go into one TabFolderState, which captureState also
        // returns.
        TabFolderState state = new TabFolderState(this);
        saveFormLayout(state);
        saveWindowState(state);
        return state;
    }

    @Override
    protected void placeTab(ContentTabItem t) {
        super.placeTab(t);

        // Deferred: a tab disposed meanwhile is skipped, and one whose content is a BaseTipPanel
        // becomes the tracked Quickstart with its listeners added.
        runAsync(() -> {
            if (t.isDisposed()) {
                return;
            } else if (t.getContent() instanceof BaseTipPanel) {
                quickstartTab = t;
                tipPanel = (BaseTipPanel) quickstartTab.getContent();
                configureQuickstartTab();
            }
        });
    }

    private void addShellListeners() {
        Shell shell = getShell();
        // Any resize or move of the shell reruns the layout.
        shell.addListener(SWT.Resize, event -> refreshLayout());

        shell.addListener(SWT.Move, event -> refreshLayout());
    }

    @Override
    protected void restoreState(AbstractQueryBuilder builder) {
        super.restoreState(builder);

        // ensure that no matter what, we open quickstart if needed
        if (AppSettings.getInstance().isRestoreTabs()) {
            // In reopen mode, leftover untracked Quickstart tabs are disposed first, then one is
            // selected or created if the settings allow.
            runLater(() -> updateQuickstart(false, true));
        }
    }

    @Override
    public AbstractQueryBuilder captureState() {
        // The saved state is the TabFolderState built by captureFolderState.
        return captureFolderState();
    }

}
