package t3.eldanex.gui.dialogs;

import t3.eldanex.gui.bookmarks.Bookmark;
import t3.utils.ar.tabs.ContentTabItem;
import t3.utils.ar.tabs.TabContent;
import t3.utils.state.AbstractQueryBuilder;

/**
 * The state of a query tab that goes with its session: the saved query it shows (and whether it
 * was loaded from the saved queries), the file its text belongs to, and whether the text changed
 * since it was loaded or saved. Each change marks the tab's state changed so the session is
 * saved.
 */
public class SqlTabState extends AbstractQueryBuilder {

    private final TabContent content;
    private final ContentTabItem tabItem;
    private Bookmark item;
    /**
     * Tells an item that was loaded from or saved to the saved queries apart from one that is only
     * shown.
     */
    private boolean existing;
    private boolean modified;

    public SqlTabState(TabContent content, ContentTabItem tabItem) {
        this.content = content;
        this.tabItem = tabItem;
    }

    @Override
    public String getType() {
        return "SqlTabState";
    }

    public ContentTabItem getTabItem() {
        return tabItem;
    }

    /** The saved query the tab shows, or null. */
    public Bookmark getItem() {
        return item;
    }

    /** The saved query the tab shows (its object), or null. */
    public Bookmark getObject() {
        return item;
    }

    /** True when the item shown was loaded from (or saved to) the saved queries. */
    public boolean isExisting() {
        return existing;
    }

    /** Makes the item the one the tab shows; its text counts as unchanged. */
    public void setItem(Bookmark item, boolean existing) {
        this.item = item;
        this.existing = existing;
        this.modified = false;
        // Only the id is kept in the state. A null item stores a null id, whereas clear removes
        // the key.
        put("bookmarkId", item == null ? null : item.getIdString());
        content.markStateChanged();
    }

    /** The tab shows no saved query and no file any more, as for a new script. */
    public void clear() {
        item = null;
        existing = false;
        modified = false;
        remove("bookmarkId");
        remove("filePath");
        content.markStateChanged();
    }

    public void setFilePath(String filePath) {
        put("filePath", filePath);
        content.markStateChanged();
    }

    public String getFilePath() {
        return (String) get("filePath");
    }

    /** The text changed since it was loaded or saved. */
    public void markModified() {
        // Only the first change after a load or save marks the state changed, not every edit.
        if (!modified) {
            modified = true;
            content.markStateChanged();
        }
    }

    /**
     * The flag is not put into the state, so it is not kept with the session.
     */
    public boolean isModified() {
        return modified;
    }

    /** Has the session saved with the tab's current (unsaved) state. */
    public void refreshUnsaved() {
        content.markStateChanged();
    }
}
