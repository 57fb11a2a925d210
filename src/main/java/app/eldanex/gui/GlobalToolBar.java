/*
 * Builds and maintains one static application toolbar, with the current window, toolbar, item map
 * and tooltip all held in static fields, so initialize must run before any other method.
 * initialize reads icon, label and visibility settings. It creates a host composite, then either
 * adopts the shell's trim toolbar or creates a toolbar inside the host, and fills it. populate
 * adds entries in a fixed order, skips features the current edition lacks, and records each item's
 * MenuEntry for tooltips. Icon-size changes, label changes and app events that alter the edition
 * or trial state go through rebuild, which disposes the items and repopulates. Hiding and showing
 * persists to UI state, and on older macOS it also empties the toolbar and swaps a private view
 * field.
 */
package app.eldanex.gui;

import java.lang.reflect.Field;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.stream.Collectors;

import org.apache.commons.lang3.reflect.FieldUtils;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.program.Program;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.MenuItem;
import org.eclipse.swt.widgets.ToolBar;
import org.eclipse.swt.widgets.ToolItem;

import t3.common.license.AppContext;
import t3.common.license.ui.promo.WantMoreDialog;
import app.tasks.ScheduledTask;
import app.utils.AppFeature;
import app.utils.AppInfo;
import app.utils.Edition;
import app.utils.FeatureFlags;
import app.utils.OperatingSystem;
import app.utils.StudioTool;
import app.utils.connman.Connection3;
import app.utils.gui.ColorUtils;
import t3.utils.gui.theming.ThemeColors;
import app.utils.gui.ContextMenuItem;
import app.utils.gui.ImageLoader;
import t3.utils.gui.icons.IconKey;
import t3.utils.gui.icons.IconManager;
import t3.utils.gui.dialogs.notifications.NotificationCenter;
import t3.utils.gui.dialogs.notifications.NotificationType;
import t3.utils.gui.theming.Theme;
import t3.utils.gui.theming.ThemeManager;
import t3.utils.store.AppSettings;
import t3.utils.shortcut.ActionId;
import t3.utils.shortcut.ShortcutSupport;
import t3.utils.swt.GridDataBuilder;
import t3.utils.swt.LayoutFactory;
import t3.utils.swt.UiThread;
import t3.utils.swt.WidgetFactory;
import app.utils.AppInfo2;

public class GlobalToolBar {

    private static final boolean IS_WINDOWS = OperatingSystem.isWindows();
    private static final boolean IS_LINUX = OperatingSystem.isLinux();
    private static final boolean IS_MAC = OperatingSystem.isMac();
    /**
     * True only when one of the three named macOS checks holds; on those systems the shell's trim
     * toolbar is never used and the toolbar is hosted in the custom composite instead.
     */
    private static final boolean IS_MODERN_MAC = OperatingSystem.isMacOsMonterey() ||
                                                 OperatingSystem.isMacOsVentura() ||
                                                 OperatingSystem.isMacOsSonoma();

    /**
     * Extra vertical pixels added below a drop-down item when placing the recent-connections menu:
     * 0 on Windows, 4 elsewhere.
     */
    final static int PLATFORM_OFFSET = IS_WINDOWS ? 0 : 4;

    private final static int ITEM_MARGIN_DEFAULT = 8;
    /**
     * Width used by addFlexSeparator on every platform except the modern macOS versions, which use
     * 25 there.
     */
    private final static int SEPARATOR_WIDTH = IS_WINDOWS ? 25 : 10;

    /**
     * Set by initialize and dereferenced by refresh, rebuild, the entry actions and the menu-bar
     * updates, so none of these may run before initialize.
     */
    static AppWindow appWindow;
    /**
     * Either the shell's trim toolbar or one created inside toolBarHost; rebuild replaces it with
     * a new widget on Linux.
     */
    static ToolBar toolBar;
    private static Composite toolBarHost;
    /**
     * Snapshot of the app context taken at each populate; refresh compares it with the current
     * context to decide whether to rebuild.
     */
    private static AppContext appContext;
    /**
     * Set once the toolbar has been emptied for hiding on older macOS, so that showing it again
     * repopulates it.
     */
    private static boolean toolBarHidden = false;
    /**
     * The toolbar's own private view object while it is swapped for the host's view; null when
     * nothing is swapped.
     */
    private static Object savedView;

    static ToolBarTooltip tooltip;
    /**
     * Recreated by every populate; maps each entry item to its MenuEntry. Separators are never put
     * in it, so tooltipText yields null for them.
     */
    private static Map<ToolItem, MenuEntry> menuEntries;

    private static final String TOOLBAR_NAME = "globalToolbar";

    // initialise the global toolbar
    public static void initialize(AppWindow argAppWindow) {

        // The window must be stored first because populate's entry actions and the later layout
        // and menu-bar updates read it.
        appWindow = argAppWindow;

        // load the initial state of the toolbar visibility and set up global variables
        final boolean showToolbar = loadState();

        // set up the toolbar (Composite host and ToolBar object)
        createHost();
        // The host must exist before the toolbar: recreateToolBar parents the new toolbar in
        // toolBarHost and returns early when it is null. swapViewField also reads the host's view
        // later, even when the trim toolbar is used.
        createToolBar();

        // apply the saved visibility state of the toolbar
        applyVisibility(showToolbar);

        // refresh the toolbar when notified of changes
        AppInfo.getEvents().addListener(GlobalToolBar::refresh);
    }

    // create or update the toolbar host (custom styling container)
    private static void createHost() {

        // The host fills its grid cell (4 is the value of SWT.FILL) and grabs horizontal space
        // only; its height is later driven by setHeightHint.
        toolBarHost = new ThemedComposite(AppWindow.getShell(), SWT.NONE);
        toolBarHost.setLayoutData(GridDataBuilder.create()
                                                 .align(4, 4)
                                                 .span(1, 1)
                                                 .grab(true, false)
                                                 .build());

        // Zero margins by default; configureHostLayout replaces this layout when the toolbar is
        // hosted here rather than in the shell trim.
        toolBarHost.setLayout(LayoutFactory.create().margins(0, 0, 0, 0).build());

    }

    /**
     * Chooses between the trim toolbar and a hosted one, applies branch-specific styling and
     * listeners, then attaches the mouse listeners that both branches need and fills the toolbar.
     */
    private static void createToolBar() {

        // use the shell's native toolbar, except on macOS Monterey and later
        if(!IS_MODERN_MAC) { toolBar = AppWindow.getShell().getToolBar(); }

        // set up the toolbar instance
        if (toolBar == null) {

            // Order matters: the host layout and border painter are set up before recreateToolBar
            // creates and lays out the new toolbar inside the host.
            configureHostLayout();
            addHostPaintListener();
            recreateToolBar();
        }

        else {

            // Trim-toolbar branch: the widget already exists, so it only gets themed colours, the
            // dark-mode arrow painter, grid data, shell listeners and the right-click icon menu.
            toolBar.setForeground(ThemeColors.getToolbarForeground());
            addToolBarPaintListener();

            toolBar.setLayoutData(GridDataBuilder.create()
                                                 .align(4, 4)
                                                 .span(1, 1)
                                                 .grab(true, false)
                                                 .build());

            addShellListeners();
            attachIconMenu(toolBar);
        }

        // attach additional toolbar listeners
        toolBar.addMouseTrackListener(new ToolBarMouseTrackListener());
        addToolBarMouseListener();

        // Items are added last, after every listener is in place.
        populate(toolBar);

    }

    private static void addHostPaintListener() {

        toolBarHost.addPaintListener(
                e -> {

                    // The border is only painted on Windows and modern macOS. While the toolbar is
                    // hidden it is drawn in the host's own background colour, which makes it
                    // disappear without removing the listener.
                    if(IS_WINDOWS || IS_MODERN_MAC) {

                        // Falls back to a fixed light grey when the current theme has no colour
                        // for this key.
                        Color borderColor = Theme.getColor("smooth-border", ColorUtils.rgb(203, 202, 203));
                        UiThread.drawBorder(e.gc, toolBarHost, toolBar.isVisible() ? borderColor : toolBarHost.getBackground(), false, true, false, false);
                    }


                }
        );

    }

    private static void configureHostLayout() {

        if (IS_MODERN_MAC) {

            toolBarHost.setLayout(LayoutFactory.create()
                                               .margins(10, 1, 8, 8)
                                               .build());
        }

        else {

            toolBarHost.setLayout(LayoutFactory.create()
                                               .margins(0, 0, 4, 4)
                                               .build());
        }
    }

    private static void addToolBarPaintListener() {

        toolBar.addPaintListener(e -> {

            // Only in the dark theme, draws a light drop-down arrow over each DROP_DOWN item. x is
            // the item's right edge minus the icon width minus 5 scaled pixels; y is half the
            // toolbar height minus the icon height plus 1 scaled pixel, or 2 on Catalina or
            // earlier. Example at scale 1: an item at x 100, width 60, with a 9-by-6 icon on a
            // 40-pixel toolbar is drawn at (146, 15).
            if(ThemeManager.INSTANCE.isDark()) {

                for (ToolItem item : toolBar.getItems()) {

                    Rectangle bounds = item.getBounds();

                    if ((item.getStyle() & SWT.DROP_DOWN) != 0) {

                        Image dropdownIcon = ImageLoader.getImage("t3/utils/Icons8/dark/Dropdown-arrow.png");
                        Rectangle iconBounds = dropdownIcon.getBounds();

                        e.gc.drawImage(dropdownIcon,
                                iconBounds.x, iconBounds.y,
                                iconBounds.width, iconBounds.height,
                                bounds.x + bounds.width - iconBounds.width - UiThread.scale(5), toolBar.getBounds().height / 2 - iconBounds.height + UiThread.scaleY(OperatingSystem.isMacCatalinaOrEarlier() ? 2 : 1 ),
                                9, 6
                        );
                    }
                }
            }
        });
    }

    private static void addShellListeners() {

        // Repaints the trim toolbar on every shell resize so the painted overlay is redrawn along
        // with the items.
        AppWindow.getShell().addListener(SWT.Resize, e -> toolBar.redraw());

        // If the view field is still swapped when the shell closes, the toolbar's own view is put
        // back before disposal; any reflection failure is ignored.
        AppWindow.getShell().addListener(SWT.Close, e -> {
            if (savedView != null) {
                try { FieldUtils.writeField(toolBar, "view", savedView); } catch (Exception ex) {}
            }
        });

    }

    private static void addToolBarMouseListener() {

        toolBar.addMouseListener(new ToolBarMouseListener());

    }

    /**
     * Creates a fresh hosted toolbar, choosing the factory variant by the ROBO flag, and does
     * nothing when there is no host. The mouse and track listeners are not added here, so callers
     * must attach them.
     */
    private static void recreateToolBar() {

        if (toolBarHost == null) {
            return;
        }

        // Lays out the host before the new child is created.
        toolBarHost.layout(true, true);

        if (FeatureFlags.ROBO.isEnabled()) {
            toolBar = WidgetFactory.ROBO_TOOLBAR.create(toolBarHost);
        }
        else {
            toolBar = WidgetFactory.TOOLBAR.create(toolBarHost);
        }

        toolBar.setLayoutData(GridDataBuilder.create()
                .align(4, 4)
                .grab(true, true)
                .build());
        // Copies the host background so the toolbar blends into the themed container.
        toolBar.setBackground(toolBarHost.getBackground());

        attachIconMenu(toolBar);

    }

    /**
     * Reached only through addItem when an entry was added with forceText set (export, import and
     * roles); both branches set the label from text.
     */
    private static void setItemText(ToolItem item, String text) {

        if (IS_LINUX && IconSettings.isNoIcons()) {
            item.setText(new String(new char[] {}) + text + new String(new char[] {}));
        }

        else {
            item.setText(text);
        }

    }

    /**
     * Registered as an app-event listener by initialize. It does nothing while the toolbar is
     * disposed or the window is closing.
     */
    public static void refresh() {

        if (UiThread.isDisposed(toolBar) || appWindow.isClosing()) {
            return;
        }

        // A rebuild happens when either context snapshot is the free edition, either is a trial,
        // or the two editions differ. If both snapshots are the same non-free edition and neither
        // is a trial, the toolbar is left as it is.
        boolean licenseAppliedSetting = appContext.getEdition() == Edition.FREE || AppInfo.getAppContext().getEdition() == Edition.FREE;
        boolean isTrialSetting = appContext.isTrial() || AppInfo.getAppContext().isTrial();
        boolean changedEdition = !(appContext.getEdition() == AppInfo.getAppContext().getEdition());
        boolean needsRefresh = licenseAppliedSetting || changedEdition || isTrialSetting;

        if (needsRefresh) {
            rebuild();
        }

    }
    /**
     * Disposes the tool items first and then any remaining child controls of the toolbar.
     */
    public static void disposeItems(ToolBar toolbar) {

        for (ToolItem item : toolbar.getItems()) {
            item.dispose();
        }

        for (Control control : toolbar.getChildren()) {
            control.dispose();
        }

    }

    /**
     * Rebuilds the whole toolbar for the current settings and edition, then relays out the shell
     * and refreshes the view menu and menu bar, which reflect toolbar state.
     */
    private static void rebuild() {

        // turn off redraw on enclosing composite (to avoid flicker)
        toolBar.getParent().setRedraw(false);

        // dispose of all existing items
        disposeItems(toolBar);

        // dispose and re-create toolbar on linux
        if (IS_LINUX) {

            // On Linux the widget itself is replaced, so the track and mouse listeners, which
            // recreateToolBar does not add, are attached again, and the host height is reset from
            // the current row height.
            toolBar.dispose();
            recreateToolBar();
            toolBar.addMouseTrackListener(new ToolBarMouseTrackListener());
            addToolBarMouseListener();
            updateHeight(toolBar);
        }

        // re-populate toolbar with updated items
        populate(toolBar);

        // turn redraw back on
        toolBar.getParent().setRedraw(true);

        // reapply the layout and redraw
        toolBar.getParent().layout(true, true);
        // The shell layout runs after the parent's layout so that a height change in the host
        // reaches the window.
        toolBar.getParent().redraw();
        AppWindow.getShell().layout(true,true);

        // update the view menu
        if (appWindow.getViewMenu() != null) {
            appWindow.getViewMenu().refresh();
        }

        // update the menu bar
        appWindow.updateMenuBar();

    }

    private static void populate(ToolBar toolbar) {

        // The edition snapshot is refreshed here, so refresh compares against the context in
        // effect at the last populate.
        appContext = AppInfo.getAppContext();
        menuEntries = new HashMap<>();

        // Entries appear in this fixed order: connect, collections and shell, SQL and aggregation,
        // profiler, compare, schema and reschema, tasks, import and export, data masking,
        // migration, users and roles, and finally feedback or want-more depending on the ROBO
        // flag.
        addConnectEntry(toolbar);

        // add a separator as padding on older macOS versions
        if (IS_MAC && !IS_MODERN_MAC) {
            // On macOS before Monterey a plain separator is added directly, because addSeparator
            // adds nothing on that platform.
            new ToolItem(toolbar, SWT.SEPARATOR);
        }

        addFlexSeparator(toolbar);

        addCollectionEntries(toolbar);

        addSqlEntries(toolbar);

        addEntry(toolbar, new MenuEntry(StudioTool.QUERY_PROFILER,
                                        AppFeature.QUERY_PROFILER,
                                        IconKey.GlobalToolBarQueryProfiler,
                                        () -> appWindow.openQueryProfiler()));
        // addSeparator may add nothing here. The following addFlexSeparator then either adds a
        // wide separator or widens the one just added, so two separators never stand side by side.
        addSeparator(toolbar);

        addFlexSeparator(toolbar);
        addQueryEntries(toolbar);
        addFlexSeparator(toolbar);

        addEntry(toolbar, new MenuEntry(StudioTool.TASKS,
                                        AppFeature.TASKS,
                                        IconKey.GlobalToolBarTasks,
                                        () -> appWindow.openTasks()));
        addSeparator(toolbar);

        addImportExportEntries(toolbar);
        addEntry(toolbar, new MenuEntry(StudioTool.DATAMASKING,
                                        AppFeature.DATA_MASKING,
                                        IconKey.GlobalToolBarDataMasking,
                                        () -> appWindow.openTask(ScheduledTask.DATA_MASKING)));
        addSeparator(toolbar);

        addMigrationEntry(toolbar);

        addAccountEntries(toolbar);

        // Feedback is shown only without the ROBO flag and Want More only with it. Both have a
        // null feature, so addEntry never filters them out.
        if (!FeatureFlags.ROBO.isEnabled()) {
            addFlexSeparator(toolbar);
            addEntry(toolbar, new MenuEntry(StudioTool.FEEDBACK,
                                            null,
                                            IconKey.GlobalToolBarFeedback,
                                            () -> Program.launch(AppInfo2.FEEDBACK.getUrl())));
        }

        if (FeatureFlags.ROBO.isEnabled()) {
            addSeparator(toolbar);
            addEntry(toolbar, new MenuEntry(StudioTool.WANT_MORE,
                    null,
                    IconKey.GlobalToolBarWantMore,
                    () -> new WantMoreDialog(toolbar.getShell()).open()));
        }

    }

    private static void addAccountEntries(ToolBar toolbar) {

        addEntry(toolbar, new MenuEntry(StudioTool.USERS,
                                        AppFeature.USERS_TAB,
                                        IconKey.GlobalToolBarUsers,
                                        () -> appWindow.openUsers()));
        // Roles passes forceText, so its label goes through setItemText.
        addEntry(toolbar, new MenuEntry(StudioTool.ROLES,
                                        AppFeature.ROLES_TAB,
                                        IconKey.GlobalToolBarRoles,
                                        () -> appWindow.openRoles()), true);

    }

    private static void addQueryEntries(ToolBar toolbar) {

        addEntry(toolbar, new MenuEntry(StudioTool.COMPARE,
                                        AppFeature.COMPARE_AND_SYNC,
                                        IconKey.GlobalToolBarDCS,
                                        () -> appWindow.openCompare()));
        addSeparator(toolbar);
        addEntry(toolbar, new MenuEntry(StudioTool.SCHEMA,
                                        AppFeature.SCHEMA_EXPLORER,
                                        IconKey.GlobalToolBarSchema,
                                        () -> appWindow.openSchemaExplorer()));
        addSeparator(toolbar);
        addEntry(toolbar, new MenuEntry(StudioTool.RESCHEMA,
                                        AppFeature.RESCHEMA,
                                        IconKey.GlobalToolBarReschema,
                                        () -> appWindow.openTask(ScheduledTask.RESCHEMA)));

    }

    private static void addSqlEntries(ToolBar toolbar) {

        addEntry(toolbar, new MenuEntry(StudioTool.SQL,
                                        AppFeature.SQL_QUERY,
                                        IconKey.GlobalToolBarSQL,
                                        () ->  appWindow.openSqlQuery("globalToolbar")));
        addSeparator(toolbar);
        addEntry(toolbar, new MenuEntry(StudioTool.AGGREGATE,
                                        AppFeature.AGGREGATION_EDITOR,
                                        IconKey.GlobalToolBarAggregation,
                                        () -> appWindow.openAggregationEditor("globalToolbar")));
        addSeparator(toolbar);

    }

    private static void addCollectionEntries(ToolBar toolbar) {

        addEntry(toolbar, new MenuEntry(StudioTool.COLLECTION,
                                        AppFeature.COLLECTION_TAB,
                                        IconKey.GlobalToolBarCollection,
                                        () -> appWindow.openCollection("globalToolbar")));
        addSeparator(toolbar);
        // The icon key depends on the ROBO flag, while the tool and feature stay the same.
        addEntry(toolbar, new MenuEntry(StudioTool.INTELLISHELL,
                                        AppFeature.INTELLISHELL,
                                        FeatureFlags.ROBO.isEnabled() ? IconKey.IntelliShell : IconKey.GlobalToolBarIntelliShell,
                                        () -> appWindow.openIntelliShell("globalToolbar")));
        addSeparator(toolbar);

    }

    private static void addImportExportEntries(ToolBar toolbar) {

        // Export and import have no feature, so they are always added whatever the edition.
        addEntry(toolbar, new MenuEntry(StudioTool.EXPORT,
                                        null,
                                        FeatureFlags.ROBO.isEnabled() ? IconKey.RoboGlobalToolBarExport : IconKey.GlobalToolBarExport,
                                        () -> appWindow.openExport()), true);
        addSeparator(toolbar);
        addEntry(toolbar, new MenuEntry(StudioTool.IMPORT,
                                        null,
                                        FeatureFlags.ROBO.isEnabled() ? IconKey.RoboGlobalToolBarImport : IconKey.GlobalToolBarImport,
                                        () -> appWindow.openImport()), true);
        addSeparator(toolbar);

    }

    /**
     * A label is set only when labels are shown; otherwise the item relies on its icon. forceText
     * only changes how the label is set.
     */
    private static ToolItem addItem(ToolBar toolbar, int swtLiteral, String itemText, boolean forceText) {

        ToolItem item = new ToolItem(toolbar, swtLiteral);

        if (IconSettings.showLabels) {

            if (!forceText) {
                item.setText(itemText);
            }
            else {
                setItemText(item, itemText);
            }
        }

        return item;
    }

    private static ToolItem addItem(ToolBar toolbar, int swtLiteral, String itemText) {

        return addItem(toolbar, swtLiteral, itemText, false);

    }

    private static void addConnectEntry(ToolBar toolbar) {

        // The visible image depends on the ROBO flag, but the map records the standard connect
        // icon. The entry's action is null because ConnectSelectionListener handles selection
        // itself.
        ToolItem item = addItem(toolbar, SWT.DROP_DOWN, StudioTool.CONNECT.getName());
        item.setImage(loadIcon(FeatureFlags.ROBO.isEnabled() ? IconKey.CreateNewConnection : IconKey.GlobalToolBarConnect));
        menuEntries.put(item, new MenuEntry(StudioTool.CONNECT, null, IconKey.GlobalToolBarConnect, null));
        item.addSelectionListener(new ConnectSelectionListener(item));

    }

    /**
     * Builds a new pop-up menu on each call from the connection manager's recent list, with null
     * entries removed; an empty list yields a single disabled placeholder item.
     */
    static void showRecentConnections(ToolItem item) {

        Menu contextMenu = new Menu(AppWindow.getShell(), SWT.POP_UP);
        List<Connection3> recentConnections = appWindow.getConnectionManager().getRecentConnections().stream().filter(Objects::nonNull).collect(Collectors.toList());

        if (recentConnections.isEmpty()) {
            ContextMenuItem recentConnItem = new ContextMenuItem(contextMenu, SWT.POP_UP);
            recentConnItem.setText("No recent connections");
            recentConnItem.setEnabled(false);
        }
        else {

            for (Connection3 connectionEntity : recentConnections) {

                ContextMenuItem recentConnItem = new ContextMenuItem(contextMenu, SWT.POP_UP);
                recentConnItem.setText(connectionEntity.getDisplayName(true));
                // Connections with a colour get a 16-by-16 swatch image; the others have their
                // image cleared.
                Color color = connectionEntity.getSettings().getColor();
                if (color == null) {
                    recentConnItem.clearImage();
                }
                else {
                    recentConnItem.setImage(ImageLoader.createColorImage(color, 16, 16));
                }
                ActionId actionId = connectionEntity.getShortcutAction();
                if (actionId != null) {
                    ShortcutSupport.setMenuAccelerator(recentConnItem, actionId);
                }
                recentConnItem.addSelectionListener(new RecentConnectionSelectionAdapter(connectionEntity));
            }
        }

        Rectangle bounds = item.getBounds();
        // The menu is anchored at the item's left edge and its height plus PLATFORM_OFFSET, in
        // toolbar coordinates converted to display coordinates. Example: an item at x 12 with
        // height 36 on Linux anchors at (12, 40) before conversion.
        Point pt = new Point(bounds.x, bounds.height + PLATFORM_OFFSET);
        pt = toolBar.toDisplay(pt);
        contextMenu.setLocation(pt.x, pt.y);
        contextMenu.setVisible(true);

    }

    /**
     * Entries whose feature is set but unavailable in the current edition are skipped entirely; a
     * null feature is never filtered. Each added item is a push button labelled with the tool
     * name, and it is registered in menuEntries for tooltips.
     */
    private static void addEntry(ToolBar toolbar, MenuEntry entry, boolean forceText) {

        if (entry.getAppFeature() != null && !AppInfo.isFeatureAvailable(entry.getAppFeature())) {
            return;
        }

        ToolItem item = addItem(toolbar, SWT.PUSH, entry.getConnection().getName(), forceText);
        item.setImage(loadIcon(entry.getIcon()));
        menuEntries.put(item, entry);
        item.addSelectionListener(new ActionSelectionListener(entry));

    }

    private static void addEntry(ToolBar toolbar, MenuEntry entry) {

        addEntry(toolbar, entry, false);

    }

    /**
     * The migration entry is a drop-down whose selection listener receives both the item and the
     * toolbar; it is left out when the feature is unavailable.
     */
    private static void addMigrationEntry(ToolBar toolbar) {

        if (!AppInfo.isFeatureAvailable(AppFeature.SQL_MIGRATION)){
            return;
        }

        ToolItem item = addItem(toolbar, SWT.DROP_DOWN, StudioTool.SQLMIGRATION.getName());
        item.setImage(loadIcon(IconKey.GlobalToolBarSQLMigration));
        menuEntries.put(item, new MenuEntry(StudioTool.SQLMIGRATION, AppFeature.SQL_MIGRATION, IconKey.GlobalToolBarSQLMigration, null));
        item.addSelectionListener(new SqlMigrationSelectionListener(item, toolbar));

    }

    /**
     * Adds nothing when the toolbar is empty or the last item is already a separator. Only
     * Windows, Linux without icons and modern macOS get a separator: 8 pixels wide on the first
     * two, 6 on modern macOS. Other platforms get no separator from this method.
     */
    private static void addSeparator(ToolBar toolbar) {

        int numItems = toolbar.getItemCount();

        if (numItems == 0) {
            return;
        }

        ToolItem lastItem = toolbar.getItem(numItems - 1);

        if ((lastItem.getStyle() & SWT.SEPARATOR) != 0) {
            return;
        }

        if (IS_WINDOWS || (IS_LINUX && IconSettings.isNoIcons())) {
            // The separator's control gets the icon menu, so a right-click on a gap still opens
            // the settings menu.
            attachIconMenu(UiThread.addSeparator(toolbar, ITEM_MARGIN_DEFAULT, true).getControl());
        }
        else if (IS_MODERN_MAC) {

            ToolItem item = UiThread.addSeparator(toolbar, 6, false);
            attachIconMenu(item.getControl());
        }
    }

    /**
     * Ensures a wider gap: 25 pixels on Windows and modern macOS, 10 elsewhere. If the last item
     * is not a separator, one is added; if it is, its width is changed instead. Example on
     * Windows: an 8-pixel separator from addSeparator is widened to 25.
     */
    private static void addFlexSeparator(ToolBar toolbar) {

        int numItems = toolbar.getItemCount();

        if (numItems == 0) {
            return;
        }

        ToolItem lastItem = toolbar.getItem(numItems - 1);

        int itemWidth = IS_MODERN_MAC ? 25 : SEPARATOR_WIDTH;

        if ((lastItem.getStyle() & SWT.SEPARATOR) == 0) {

            ToolItem separator = UiThread.addSeparator(toolbar, itemWidth, !IS_MODERN_MAC);
            attachIconMenu(separator.getControl());
        }
        else if (lastItem.getWidth() != itemWidth) {
            lastItem.setWidth(itemWidth);
        }
    }

    /**
     * Returns null when icons are turned off, so setImage leaves the item without an image.
     * Otherwise it looks up the icon through IconManager, using a path derived from the key and
     * the configured icon size.
     */
    public static Image loadIcon(IconKey key) {

        if (IconSettings.isNoIcons()) {
            return null;
        }

        String imagePath = IconManager.getIconPath(key);
        return IconManager.getIconByName(imagePath.replaceAll("", "".formatted(IconSettings.iconSize.getSize(), IconSettings.iconSize.getSize())));

    }

    /**
     * The toolbar's own controls always get the menu variant that includes the hide command and
     * has no extra post-click work.
     */
    private static void attachIconMenu(Control control) {

        addIconMenu(control, true, () -> {});

    }

    /**
     * Public so other controls can offer the same icon and label settings menu. It does nothing
     * for a null control or when the ROBO flag is on.
     */
    public static void addIconMenu(Control toolbar, boolean withHideControl, Runnable postClickTask) {

        if (toolbar == null) {
            return;
        }

        if (FeatureFlags.ROBO.isEnabled()) { return; }

        Menu contextMenu = new Menu(toolbar.getShell());

        MenuItem mnuLargetIcons = new MenuItem(contextMenu, SWT.CHECK);
        mnuLargetIcons.setText("Show large icons");
        mnuLargetIcons.addListener(SWT.Selection, e -> {
            // Each size choice goes through setIconSize, which rebuilds the toolbar before
            // postClickTask runs.
            setIconSize(IconSize.LARGE_ICONS);
            postClickTask.run();
        });
        MenuItem mnuSmallIcons = new MenuItem(contextMenu, SWT.CHECK);
        mnuSmallIcons.setText("Show small icons");
        mnuSmallIcons.addListener(SWT.Selection, e -> {
            setIconSize(IconSize.SMALL_ICONS);
            postClickTask.run();
        });
        MenuItem mnuNoIcons = new MenuItem(contextMenu, SWT.CHECK);
        mnuNoIcons.setText("Don't show icons");
        mnuNoIcons.addListener(SWT.Selection, e -> {
            setIconSize(IconSize.NO_ICONS);
            postClickTask.run();
        });
        new MenuItem(contextMenu, SWT.SEPARATOR);
        MenuItem mnuLabels = new MenuItem(contextMenu, SWT.CHECK);
        mnuLabels.setText("Show labels");
        mnuLabels.addListener(SWT.Selection, e -> {
            // An SWT check item has already toggled its selection when the Selection event fires,
            // so the new state is read from the item.
            setShowLabels(mnuLabels.getSelection());
            postClickTask.run();
        });

        if (withHideControl) {
            new MenuItem(contextMenu, SWT.SEPARATOR);
            MenuItem mnuHide = new ContextMenuItem(contextMenu, SWT.NONE);
            mnuHide.setText("Hide global toolbar");
            mnuHide.setAccelerator(ActionId.MAIN_MENU_VIEW_TOGGLE_GLOBAL_TOOLBAR.getFirstAccelerator());
            mnuHide.addListener(SWT.Selection, e -> toggleVisible());
        }

        // The check marks are set from IconSettings on every right-click (button 3), so changes
        // made elsewhere show up. Labels are disabled while icons are off and "no icons" while
        // labels are hidden, so both cannot be turned off at once.
        toolbar.addListener(SWT.MouseUp, e -> {
            if (e.button == 3) {
                mnuLargetIcons.setSelection(IconSettings.iconSize == IconSize.LARGE_ICONS);
                mnuSmallIcons.setSelection(IconSettings.iconSize == IconSize.SMALL_ICONS);
                mnuNoIcons.setSelection(IconSettings.iconSize == IconSize.NO_ICONS);
                mnuLabels.setSelection(IconSettings.showLabels);
                mnuLabels.setEnabled(!IconSettings.isNoIcons());
                mnuNoIcons.setEnabled(!IconSettings.isLabelsHidden());
                contextMenu.setVisible(true);
            }
        });

    }

    /**
     * Sets the host height from the current icon row height; used after rebuilding the toolbar on
     * Linux.
     */
    public static void updateHeight(ToolBar toolbar) {

        setHeightHint(toolbar, IconSettings.getRowHeight());

    }

    /**
     * The height hint is set only when the parent's layout data is a GridData; the redraw, shell
     * layout and menu-bar update happen in every case.
     */
    private static void setHeightHint(ToolBar toolbar, int height) {

        Object layoutData = toolbar.getParent().getLayoutData();

        if (layoutData instanceof GridData) {
            ((GridData) layoutData).heightHint = height;
        }

        toolbar.getParent().redraw();
        AppWindow.getShell().layout(true, true);
        appWindow.updateMenuBar();

    }

    private static void applyVisibility(boolean visibility) {

        // save setting
        saveVisibility(visibility);
        // The macOS workaround runs before setVisible: items are disposed before hiding, and the
        // toolbar is repopulated before showing.
        applyMacWorkaround(visibility);

        // keep the shell bounds unless the shell is in full screen
        Rectangle shellBounds = AppWindow.getShell().getFullScreen() ? null : AppWindow.getShell().getBounds();

        // set the visibility and current height
        toolBar.setVisible(visibility);

        if (shellBounds != null) {
            AppWindow.getShell().setBounds(shellBounds);
        }

        // A visible toolbar lets the layout decide the height. A hidden one leaves a strip 5
        // scaled pixels high, or no strip on macOS.
        setHeightHint(toolBar, visibility ? SWT.DEFAULT : UiThread.scale(IS_MAC ? 0 : 5));

        // update the view menu
        if (appWindow.getViewMenu() != null) { appWindow.getViewMenu().refresh(); }

    }

    /**
     * Applies only to macOS before Monterey when hiding: the items are disposed and the view field
     * is swapped. Showing repopulates only if an earlier hide emptied the toolbar.
     */
    private static void applyMacWorkaround(boolean visibility) {

        final boolean macOld = IS_MAC && !IS_MODERN_MAC;

        if(macOld && !visibility) {

            disposeItems(toolBar);
            toolBarHidden = true;
            swapViewField(false);
        }

        else if (visibility && toolBarHidden) {

            swapViewField(true);
            populate(toolBar);
        }

    }

    /**
     * Reports false when the toolbar was never created or has been disposed.
     */
    public static boolean isVisible() {

        if (toolBar != null && !toolBar.isDisposed()) {
            return toolBar.isVisible();
        }

        return false;

    }

    // toggle the visibility of global toolbar
    public static void toggleVisible() {

        // if it's disposed, just return
        if (toolBar == null || toolBar.isDisposed()) {
            return;
        }

        // Redraw is suspended around the change except on Windows, and it is turned back on in
        // every case.
        if (!IS_WINDOWS) { toolBar.setRedraw(false); }
        applyVisibility(!toolBar.isVisible());
        toolBar.setRedraw(true);

        // After hiding, a notice tells the user how to bring the toolbar back, quoting the
        // shortcut's current key combination.
        if(!toolBar.isVisible()) {

            NotificationCenter.INSTANCE.show(AppWindow.getShell(), NotificationType.INFO,
                    "The global toolbar has been hidden and can be re-enabled through the View menu, or using the shortcut " + ActionId.MAIN_MENU_VIEW_TOGGLE_GLOBAL_TOOLBAR.formatFirstKeyCombination());
        }

    }

    // save the state of the global toolbar visibility
    private static void saveVisibility(boolean showToolbar) {

        // The stored flag is the inverse of visibility: true means hidden, so a missing value in
        // loadState means visible.
        AppSettings.getInstance().getUiState().setBoolean("AppWindow.shell.", !showToolbar);

    }

    // load the initial state and return the visibility of the global toolbar
    private static boolean loadState() {

        // With the ROBO flag, the icon size and labels are forced and the toolbar is always
        // visible; the saved settings are ignored.
        if (FeatureFlags.ROBO.isEnabled()) {
            IconSettings.setIconSize(IconSize.ROBO_ICONS);
            IconSettings.setShowLabels(true);
            return true; // always show the toolbar
        }

        // icon size
        int iCode = AppSettings.getInstance().getToolbarIconSize();
        IconSettings.setIconSize(IconSize.fromInt(iCode));

        // show labels
        IconSettings.setShowLabels(AppSettings.getInstance().isToolbarShowLabels());

        // visibility
        return !AppSettings.getInstance().getUiState().getBoolean("AppWindow.shell.", false);

    }

    /**
     * Reloads icon size and label settings but discards the visibility result and does not
     * rebuild; a later rebuild is needed for the items to change.
     */
    public static void reloadState() {
        loadState();
    }

    /**
     * Only on macOS before Monterey, and only while the toolbar is alive. Hiding saves the
     * toolbar's private view field from SWT's Control class and points it at the host's view;
     * restoring writes the saved view back and clears it. Any reflection failure is swallowed,
     * which leaves the field unchanged.
     */
    private static void swapViewField(boolean restore) {

        boolean shouldSkip = UiThread.isDisposed(toolBar) || !IS_MAC || IS_MODERN_MAC;

        // only applies to macOS versions before Monterey
        if (shouldSkip) {
            return;
        }

        try {

            if (!restore) {

                Field viewField = Control.class.getDeclaredField("view");
                viewField.setAccessible(true);
                savedView = viewField.get(toolBar);
                Object toolBarHostView = viewField.get(toolBarHost);
                FieldUtils.writeField(toolBar, "view", toolBarHostView);

            }

            else if (savedView != null) {
                FieldUtils.writeField(toolBar, "view", savedView);
                savedView = null;
            }

        }

        catch (Exception ignore) {}

    }

    /**
     * Any earlier tooltip is disposed first. A new one is shown only for an item under the pointer
     * that is registered in menuEntries, and it is marked as disabled when the item is.
     */
    static void showTooltip(MouseEvent e) {

        disposeTooltip();

        ToolItem item = toolBar.getItem(new Point(e.x, e.y));

        if (item != null) {

            String toolTipText = tooltipText(item);

            if (toolTipText != null) {
                tooltip = new ToolBarTooltip(toolBar.toDisplay(e.x, e.y), toolBar.getShell(), toolTipText, !item.isEnabled());
            }

        }

    }

    /**
     * Returns null for items not in the map. For disabled items it appends a sentence naming the
     * minimum edition that enables the entry's feature.
     */
    private static String tooltipText(ToolItem item) {

        if (menuEntries.get(item) == null) {
            return null;
        }

        StudioTool tool = menuEntries.get(item).getConnection();
        AppFeature appFeature =  menuEntries.get(item).getAppFeature();
        return tool.getToolTipText() + (item.isEnabled() ? "" : ".\n\nThis tool is available from Acme Workbench " + appFeature.minimumEnablingEdition().displayString() + ".");

    }

    public static void disposeTooltip() {

        if (tooltip != null) {
            tooltip.dispose();
        }

    }

    /**
     * Updates the shared icon setting and rebuilds at once, so every item gets icons at the new
     * size.
     */
    public static void setIconSize(IconSize iconSize) {

        IconSettings.setIconSize(iconSize);
        rebuild();

    }

    public static IconSize getIconSize() {

        return IconSettings.iconSize;
    }

    /**
     * Updates the shared label setting and rebuilds at once, so labels are added to or removed
     * from every item.
     */
    public static void setShowLabels(boolean showLabels) {

        IconSettings.setShowLabels(showLabels);
        rebuild();

    }

    public static boolean isLabelsShown() {

        return IconSettings.isLabelsShown();
    }

}
