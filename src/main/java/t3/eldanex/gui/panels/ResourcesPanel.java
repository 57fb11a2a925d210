/*
 * Titled "My resources" panel with a toolbar and a stack layout. The toolbar holds, in order, add
 * folder, manage access, refresh, add repository and help. The stack layout switches between a
 * loading panel with a spinner and the resource tree. refreshResources shows the loading panel,
 * starts server retrieval when team sharing is on, and hands control to a worker thread that
 * returns to the tree after at least one second. A refresh listener on the tree's model rewrites
 * the refresh tooltip with the last update time. Pane widths and visibility are saved to
 * AppSettings.
 */
package t3.eldanex.gui.panels;

import java.time.Instant;
import java.util.concurrent.CompletableFuture;
import java.util.function.BiConsumer;

import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.StackLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.ToolBar;
import org.eclipse.swt.widgets.ToolItem;
import org.pmw.tinylog.Logger;

import app.eldanex.gui.AppWindow;
import t3.sync.cache.FolderCache;
import sharing.invitations.InvitationManager;
import app.explorer.tree.SharedFolderRoot;
import app.explorer.tree.ModelBase;
import app.utils.FeatureFlags;
import app.utils.NamedThread;
import app.utils.gui.SpinnerFactory;
import app.utils.gui.BusySpinner;
import app.utils.gui.SpinnerImage;
import t3.utils.gui.icons.IconKey;
import t3.utils.gui.icons.IconManager;
import t3.utils.gui.theming.Theme;
import t3.utils.gui.theming.ThemeColors;
import t3.utils.store.AppSettings;
import t3.utils.swt.GridDataBuilder;
import t3.utils.swt.LayoutFactory;
import t3.utils.swt.UiThread;
import t3.utils.time.TimeUtils;

public class ResourcesPanel extends TitledPanel
{

    /**
     * Key under which getWidths and setWidths read and write the pane widths in the layout store.
     */
    private final String paneSizeKey = "myResourcesPaneSize";
    app.explorer.tree.ResourceContextMenuTree resourceTree;
    /**
     * Timestamp shown in the refresh tooltip; onNotification replaces it on each refresh.
     */
    protected Instant lastUpdated = Instant.now();
    /**
     * Empty until onNotification first builds the "Last updated" text.
     */
    protected String tooltipText = "";
    protected ToolItem refreshItem;
    protected ToolItem manageItem;
    private BusySpinner spinner;
    private Composite loadingPanel;
    /**
     * Held in a field so that the same instance added to the model can later be removed; a new
     * method reference would not match on removal.
     */
    final BiConsumer refreshListener = (BiConsumer<SharedFolderRoot, String>) this::onNotification;

    public ResourcesPanel(Composite parent, int style, AppWindow appWindow)
    {
        super(parent, style, appWindow);
        registerListeners();
    }

    @Override
    public String getTitle()
    {
        return "My resources";
    }

    @Override
    public void buildContent()
    {
        // Creation order sets the toolbar order, because each ToolItem is appended to toolBar.
        addFolderButton();  // shared folder button

        manageItem = new ToolItem(toolBar, SWT.PUSH);
        manageItem.setToolTipText("Manage members rights for the folder");
        manageItem.setImage(IconManager.getIcon(IconKey.ManageAccessFolder));
        manageItem.addSelectionListener(new ManageFolderListener(this));
        // Starts disabled; updateManageButton enables it once the tree reports a selected folder.
        manageItem.setEnabled(false);
        applyToolBarSpacing();

        addRefreshButton(); // refresh button
        addRepositoryButton(); // local repository button
        // Help button, which opens a tab through TutorialListener.
        ToolItem manageItem = new ToolItem(toolBar, SWT.PUSH);
        manageItem.setToolTipText("New to Team Sharing? Click here to view the tutorial.");
        manageItem.setImage(IconManager.getIcon(IconKey.Help));
        manageItem.addSelectionListener(new TutorialListener(this));
    }

    private void addRefreshButton()
    {
        refreshItem = new ToolItem(toolBar, SWT.PUSH);
        refreshItem.setToolTipText(tooltipText);
        refreshItem.setImage(IconManager.getIcon(IconKey.Refresh));
        refreshItem.addSelectionListener(new RefreshResourcesListener(this));
        applyToolBarSpacing();
    }

    private void addFolderButton()
    {
        ToolItem addFolderButton = new ToolItem(toolBar, SWT.PUSH);
        addFolderButton.setToolTipText("Add a new shared folder");
        addFolderButton.setImage(IconManager.getIcon(IconKey.EldeRexAddFolder));
        addFolderButton.addSelectionListener(new AddFolderListener(this));
        applyToolBarSpacing();
    }

    private void addRepositoryButton()
    {
        ToolItem addRepositoryButton = new ToolItem(toolBar, SWT.PUSH);
        addRepositoryButton.setToolTipText("Add a new local repository");
        addRepositoryButton.setImage(IconManager.getIcon(IconKey.EldeRexAddFolder));
        addRepositoryButton.addSelectionListener(new AddRepositoryListener(this));
        applyToolBarSpacing();
    }

    /**
     * Acts only when both arguments are null, which is how refreshResources calls it; any other
     * notification passes through without effect. The update runs through UiThread.runIfAlive with
     * refreshItem, and the resulting tooltip reads "Refresh the My Resources pane", a newline,
     * then "Last updated: " with the formatted time.
     */
    private void onNotification(SharedFolderRoot repo, String action)
    {
        if(repo == null && action == null)
        {
            UiThread.runIfAlive(refreshItem, () ->
            {
                if(FeatureFlags.TEAM_SHARING.isEnabled())
                {
                    if(lastUpdated != null)
                    {
                        lastUpdated = Instant.now();
                        tooltipText = "Refresh the My Resources pane\nLast updated: ";
                        tooltipText += TimeUtils.formatTimestamp(lastUpdated);
                    }

                    refreshItem.setToolTipText(tooltipText);
                    Logger.debug("Server refreshed from the notification server.");
                }
            });
        }
    }

    public void refresh()
    {
        resourceTree.reload();
    }

    /**
     * Must run on the UI thread: Display.getCurrent returns null on any other thread, and the
     * worker below needs ui to post back.
     */
    final void refreshResources()
    {
        Display ui = Display.getCurrent();
        // The loading panel is put on top and laid out before any retrieval starts, so the spinner
        // shows at once.
        stackLayout.topControl = loadingPanel;
        getBody().layout(true, true);
        spinner.start();
        long startTime = System.currentTimeMillis();

        if(FeatureFlags.TEAM_SHARING.isEnabled())
        {
            InvitationManager.INSTANCE.retrieveInvitationsAndNotify();
            InvitationManager.INSTANCE.retrieveQuickSharesAndNotify();
            // The cache is marked outdated before getSharedFolders runs on the common pool, which
            // keeps that fetch off the UI thread.
            FolderCache.INSTANCE.setCacheOutdated();
            CompletableFuture.runAsync(FolderCache.INSTANCE::getSharedFolders);
        }
        else
        {
            // Without team sharing, the tree is limited to local resources and no server calls are
            // made.
            resourceTree.showLocalOnly();
        }

        // Refreshes the tooltip timestamp immediately, through the null/null path of
        // onNotification.
        onNotification(null, null);
        // keep the loading animation visible for at least one second
        new NamedThread(() ->
        {
            // The elapsed time covers only the synchronous steps above, not the async fetch.
            // Example: 300 ms used means a 700 ms sleep; 1500 ms used means no sleep.
            long usedTime = System.currentTimeMillis() - startTime;

            if(usedTime < 1000)
            {
                try
                {
                    Thread.sleep(1000 - usedTime);
                }
                catch(InterruptedException e)
                {
                    Logger.debug("refresh animation interrupted in My resource tree.");
                }
            }

            // The spinner is stopped and the tree shown again only if the display still exists
            // after the wait.
            if(!ui.isDisposed())
            {
                ui.asyncExec(() ->
                {
                    spinner.stop();
                    showPane(false);
                });
            }

        }, "refresh resource pane thread").start();
    }

    /**
     * Attaches only when getModel is non-null, that is, when the tree exists and has a model;
     * otherwise it does nothing. The dispose hook removes the same listener instance when the tree
     * widget goes away.
     */
    public void registerListeners()
    {
        // remove refresh listeners when the tree widget is disposed
        if(getModel() != null)
        {
            getModel().addRefreshListener(refreshListener);

            if(resourceTree != null)
            {
                resourceTree.addDisposeListener(e ->
                {
                    if(getModel() != null)
                    {
                        getModel().removeRefreshListener(refreshListener);
                    }
                });
            }
        }
    }

    @Override
    public void buildToolbar()
    {
        // Both the loading panel and the tree go into the expanded area, so the stack layout can
        // switch between them; showPane(false) starts with the tree on top.
        stackLayout = new StackLayout();

        if(getExpandedArea() != null)
        {
            getExpandedArea().setLayout(stackLayout);
        }

        buildLoadingPanel(getExpandedArea());
        buildResourceTree(getExpandedArea());

        showPane(false);
    }

    /**
     * Passed to the tree as a callback at construction. The button is enabled only with a folder
     * selected. Its tooltip reads "View" for a folder whose canManage is false, and "Manage"
     * otherwise, including when nothing is selected.
     */
    public void updateManageButton()
    {
        if(resourceTree != null)
        {
            SharedFolderRoot folder = resourceTree.getSelectedFolder();
            manageItem.setEnabled(folder != null);

            if(folder != null && !folder.canManage())
            {
                manageItem.setToolTipText("View members rights for the folder");
            }
            else
            {
                manageItem.setToolTipText("Manage members rights for the folder");
            }

        }
    }

    /**
     * Builds a grid with a vertically centred block: the spinner centred on top and a wrapping
     * message 8 pixels below it.
     */
    private void buildLoadingPanel(Composite parent)
    {
        loadingPanel = new Composite(parent, SWT.NONE);
        loadingPanel.setLayout(LayoutFactory.grid().build());
        loadingPanel.setLayoutData(GridDataBuilder.fill().grab(true, true).align(SWT.FILL, SWT.FILL).build());

        Composite loadingContent = new Composite(loadingPanel, SWT.NONE);
        loadingContent.setLayout(LayoutFactory.grid().margins(0, 0).spacing(0, 8).build());
        loadingContent.setLayoutData(GridDataBuilder.fill().grab(true, true).align(SWT.FILL, SWT.CENTER).build());

        Composite spinnerHost = new Composite(loadingContent, SWT.NONE);
        spinnerHost.setLayout(LayoutFactory.grid().margins(0, 0).build());
        spinnerHost.setLayoutData(GridDataBuilder.fill().grab(true, false).align(SWT.CENTER, SWT.CENTER).build());
        spinner = SpinnerFactory.create(spinnerHost, SWT.NONE, SpinnerImage.Spinner16x16);

        Composite messageArea = new Composite(loadingContent, SWT.NONE);
        messageArea.setLayout(LayoutFactory.grid().margins(0, 0).spacing(0, 0).build());
        messageArea.setLayoutData(GridDataBuilder.fill().grab(true, false).align(SWT.FILL, SWT.FILL).build());
        Label label = new Label(messageArea, SWT.WRAP);
        label.setText("Updating latest resources. This operation may take a few seconds.");
        label.setLayoutData(GridDataBuilder.fill().align(SWT.CENTER, SWT.CENTER).grab(true, false).build());
    }

    private void buildResourceTree(Composite parent)
    {
        resourceTree = new app.explorer.tree.ResourceContextMenuTree(appWindow, parent, this::updateManageButton);
        // Colours are applied through asyncExec, after the current UI event finishes. The tree
        // uses the "primary-background" theme colour, falling back to the system widget
        // background; the other areas use the default background.
        resourceTree.getDisplay().asyncExec(() ->
        {
            UiThread.applyBackground(outerArea, ThemeColors.getDefaultBackground());
            UiThread.applyBackground(getTitleArea(), ThemeColors.getDefaultBackground());
            UiThread.applyBackground(titleLabel, ThemeColors.getDefaultBackground());
            UiThread.applyBackground(getToolArea(), ThemeColors.getDefaultBackground());
            UiThread.applyBackground(toolBar, ThemeColors.getDefaultBackground());
            UiThread.applyBackgroundToTypes(toolBar, ThemeColors.getDefaultBackground(), new Class[]{ToolBar.class});
            UiThread.applyBackground(resourceTree, Theme.getColor("primary-background", Display.getDefault().getSystemColor(SWT.COLOR_WIDGET_BACKGROUND)));
        });
        resourceTree.setLayoutData(GridDataBuilder.fill().align(SWT.FILL, SWT.FILL).grab(true, true).build());
    }

    /**
     * topControl is set before the disposal check, but the relayout that makes the change visible
     * runs only while the body is alive.
     */
    private void showPane(boolean showLoading)
    {
        if(showLoading)
        {
            stackLayout.topControl = loadingPanel;
        }
        else
        {
            stackLayout.topControl = resourceTree;
        }

        if(UiThread.isDisposed(getBody()))
        {
            return;
        }

        getBody().layout(true, true);
    }

    public ModelBase getModel()
    {
        // Returns null when the tree is not built or has no model, so callers must check
        // for null.
        if(resourceTree != null && resourceTree.getResourcesModel() != null)
        {
            return resourceTree.getResourcesModel();
        }

        return null;
    }

    @Override
    public void setVisible(boolean visible)
    {
        super.setVisible(visible);
        // Each visibility change is saved to disk at once.
        AppSettings.getInstance().setPanelVisible(visible);
        AppSettings.getInstance().save();
    }

    @Override
    public int[] getWidths()
    {
        // Returns the stored widths, or the superclass widths when none are stored under
        // paneSizeKey.
        return AppSettings.getInstance().getLayoutStore().getIntArray(paneSizeKey, super.getWidths());
    }

    @Override
    public void setWidths(int[] widths)
    {
        super.setWidths(widths);
        AppSettings.getInstance().getLayoutStore().putIntArray(paneSizeKey, widths);
        AppSettings.getInstance().save();
    }

}
