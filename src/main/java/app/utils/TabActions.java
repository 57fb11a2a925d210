package app.utils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.eclipse.swt.custom.CTabItem;

import t3.utils.ar.tabs.ContentTabItem;
import t3.utils.ar.tabs.TabContent;
import t3.utils.ar.tabs.TabFolder;

/**
 * The tab menu's actions: which tabs may close, closing the others, those to the right or all
 * of them.
 */
public final class TabActions {

    private TabActions() {
    }

    /**
     * Whether the tab's content lets it close now.
     */
    public static boolean canClose(ContentTabItem item) {
        return item != null && !item.isDisposed() && canClose(item.getContent());
    }

    /**
     * Whether the content lets its tab close: at once, or, for content that leaves it to
     * {@link SavableTab#confirmClose}, once the user hasn't cancelled there.
     */
    public static boolean canClose(TabContent content) {
        if (content == null || content.canClose()) {
            return true;
        }
        if (!(content instanceof SavableTab)) {
            return false;
        }
        SaveRequest request = new SaveRequest();
        ((SavableTab) content).confirmClose(request);
        return !request.cancelled;
    }

    public static boolean canCloseTab(ContentTabItem item) {
        return canClose(item);
    }

    /**
     * Whether a close request for the item may go on: tabs of the application must let it.
     */
    public static boolean canSelect(CTabItem item) {
        return !(item instanceof ContentTabItem) || canClose((ContentTabItem) item);
    }

    /**
     * Closes the tab when its content lets it.
     */
    public static void closeTab(ContentTabItem tab) {
        if (canClose(tab)) {
            tab.close(false);
        }
    }

    /**
     * Whether every tab of the folder may close.
     */
    public static boolean canCloseFolder(TabFolder folder) {
        return Arrays.stream(folder.getContents()).allMatch(TabActions::canClose);
    }

    public static List<ContentTabItem> tabsToLeft(ContentTabItem tab) {
        List<ContentTabItem> all = Arrays.asList(tab.getFolder().getContents());
        int index = all.indexOf(tab);
        return new ArrayList<>(all.subList(0, Math.max(index, 0)));
    }

    public static List<ContentTabItem> tabsToRight(ContentTabItem tab) {
        List<ContentTabItem> all = Arrays.asList(tab.getFolder().getContents());
        int index = all.indexOf(tab);
        return index < 0 ? new ArrayList<>() : new ArrayList<>(all.subList(index + 1, all.size()));
    }

    /**
     * Closes every other tab of the folder that may close.
     */
    public static void closeOthers(ContentTabItem tab) {
        List<ContentTabItem> others = new ArrayList<>(Arrays.asList(tab.getFolder().getContents()));
        others.remove(tab);
        closeAll(others);
    }

    /**
     * Closes the tabs to the right of the tab that may close.
     */
    public static void closeRight(ContentTabItem tab) {
        closeAll(tabsToRight(tab));
    }

    private static void closeAll(List<ContentTabItem> tabs) {
        for (ContentTabItem t : tabs) {
            if (canClose(t)) {
                t.close(false);
            }
        }
    }

    /**
     * Closes every tab of the folder that may close: the tab menu's Close All Tabs.
     */
    public static void closeAllTabs(TabFolder folder) {
        closeAll(Arrays.asList(folder.getContents()));
    }
}
