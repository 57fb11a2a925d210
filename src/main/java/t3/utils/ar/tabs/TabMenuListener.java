/*
 * Builds a tab's context menu for each event in the folder: the event position is mapped into
 * folder coordinates, and only a live tab that shows its close button gets a menu. Close items
 * come first, each enabled only when there are tabs for it to close. Tabs whose content is neither
 * a BaseTipPanel nor an OnboardingTab also get duplicate, split, undock and move-to-front items.
 * Rename and a colour submenu are added when the tab and feature allow them, and the menu is shown
 * last.
 */
package t3.utils.ar.tabs;

import java.util.function.Consumer;

import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.MenuItem;

import t3.eldanex.gui.onboarding.OnboardingTab;
import t3.eldanex.gui.tips.BaseTipPanel;
import app.utils.AppFeature;
import app.utils.AppInfo;
import app.utils.TabActions;
import app.utils.gui.ContextMenuItem;
import t3.utils.gui.icons.IconKey;
import t3.utils.gui.icons.IconManager;
import t3.utils.ui.MenuSupport;
import t3.utils.swt.UiThread;

/**
 * Adds a context menu to a SWT tab folder
 */
class TabMenuListener extends TabOwner implements Listener {

    final TabFolder folder;

    final EditorContainer container;

    TabMenuListener(EditorContainer container, TabFolder folder) {
        super(container, folder);
        this.container = container;
        this.folder = folder;
    }

    @Override
    public void handleEvent(Event event) {

        // Event coordinates are relative to the display; mapping from null turns them into the
        // folder's own coordinates before the hit test.
        Point relative = event.display.map(null, folder, new Point(event.x, event.y));
        ContentTabItem t = folder.getContentAt(relative);

        if (t == null) { return; }
        if (t.isDisposed()) { return; }

        // A tab without a close button gets no menu at all.
        if (t != null && t.getShowClose()) {

            Menu menu = new Menu(t.getFolder().getShell(), SWT.POP_UP);

            ContextMenuItem v = null;

            v = new ContextMenuItem(menu, SWT.PUSH);
            v.setText("&Close Tab");
            v.initialize();
            v.addSelectionListener(new TabCloseListener(this, t));

            v = new ContextMenuItem(menu, SWT.PUSH);
            v.setText("Close &Other Tabs");
            v.initialize();
            v.addSelectionListener(new CloseOtherListener(this, t));
            // Needs at least one other tab in this tab's folder.
            v.setEnabled(t.getFolder().getItemCount() > 1);

            v = new ContextMenuItem(menu, SWT.PUSH);
            v.setText("Close Tabs to the &Left");
            v.initialize();
            v.addSelectionListener(new CloseLeftListener(this, t));
            // Enabled only when TabActions finds tabs to the left of this one.
            v.setEnabled(!TabActions.tabsToLeft(t).isEmpty());

            v = new ContextMenuItem(menu, SWT.PUSH);
            v.setText("Close Tabs to the &Right");
            v.initialize();
            v.addSelectionListener(new CloseRightListener(this, t));
            // Enabled only when TabActions finds tabs to the right of this one.
            v.setEnabled(!TabActions.tabsToRight(t).isEmpty());

            v = new ContextMenuItem(menu, SWT.PUSH);
            v.setText("Close &All Tabs");
            v.initialize();
            v.addSelectionListener(new CloseAllTabsListener(this));
            // Disabled for a lone tab; for example, a folder with one item gives an inactive
            // entry.
            v.setEnabled(folder.getItemCount() > 1);


            if (t.getContent() instanceof BaseTipPanel
            || t.getContent() instanceof OnboardingTab) {
                // no tab actions for quickstart tabs, and definitely no undocking
            } else {
                // tab actions like dupe and split, as well as dock tab
                new MenuItem(menu, SWT.SEPARATOR);

                // Duplicate is offered only for content that can close.
                if (t.getContent().canClose()) {
                    v = new ContextMenuItem(menu, SWT.PUSH);
                    v.setText("&Duplicate Tab");
                    v.initialize();
                    v.addSelectionListener(new TabOpenListener(this, t));
                }

                v = new ContextMenuItem(menu, SWT.PUSH);
                v.setText("Split &Vertically");
                v.setImage(IconManager.getIcon(IconKey.SplitHorizontally));
                v.addSelectionListener(new TabMoveListener(this, t));
                // Disabled when the folder has fewer than two tabs.
                if (folder.getItemCount() < 2) { v.setEnabled(false); }

                v = new ContextMenuItem(menu, SWT.PUSH);
                v.setText("Split &Horizontally");
                v.setImage(IconManager.getIcon(IconKey.SplitVertically));
                v.addSelectionListener(new TabActionListener(this, t));
                if (folder.getItemCount() < 2) { v.setEnabled(false); }

                v = new ContextMenuItem(menu, SWT.PUSH);
                v.setText("Undock");
                v.initialize();
                v.addSelectionListener(new UndockListener(this, t));
                // Always enabled in the primary container; elsewhere it needs more than one
                // folder.
                v.setEnabled(container.folders.size() > 1 || container.isPrimary());

                // normal move tab to front
                new MenuItem(menu, SWT.SEPARATOR);

                v = new ContextMenuItem(menu, SWT.PUSH);
                v.setText("&Move Tab to the Front");
                v.setImage(IconManager.getIcon(IconKey.Blank));
                v.addSelectionListener(new MoveTabToFrontListener(this, t));
                v.setEnabled(true);

                new MenuItem(menu, SWT.SEPARATOR);
            }

            // A tab is renameable only if it was created closeable.
            if (t.isRenameable()) {

                v = new ContextMenuItem(menu, SWT.PUSH);
                v.setText("Re&name Tab...");
                v.setImage(IconManager.getIcon(IconKey.Blank));
                v.addSelectionListener(new RenameTabListener(this, menu, t));

            }

            if (AppInfo.isEnabled(AppFeature.TAB_COLORING)) {
        		// The feature flag is checked when the menu opens; tabs with BaseTipPanel or
        		// OnboardingTab content get no colour submenu.
        		if (!(t.getContent() instanceof BaseTipPanel)
        				&& !(t.getContent() instanceof OnboardingTab)) {
	                MenuSupport.addColorSubmenu(menu, (Consumer<Color>) c -> {
	                    // Checked again for this tab's shell when a colour is picked, so the
	                    // window the tab sits in decides.
	                    if (! AppInfo.isEnabledFor(t.getFolder().getShell(), AppFeature.TAB_COLORING)) {
	                        return;
	                    }
                        t.setTabColor(c);
	                }, () -> {
	                    if (!UiThread.isDisposed(t.getFolder())) {
                            return t.getFolder().getForeground();
                        }
	                    return null;
	                }, "Default");
        		}
            }

            UiThread.showMenu(menu);
        }

    }



}
