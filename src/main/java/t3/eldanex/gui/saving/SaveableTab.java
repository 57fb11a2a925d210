package t3.eldanex.gui.saving;

import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;

import java.util.UUID;

import t3.eldanex.gui.bookmarks.Bookmark;
import t3.eldanex.gui.bookmarks.ItemManager;
import t3.eldanex.gui.dialogs.TextFileTab;
import t3.eldanex.gui.dialogs.QueryEditorTab;
import t3.eldanex.gui.dialogs.SqlTabState;
import t3.utils.bookmark.ui.BookmarkSource;
import t3.utils.gui.dialogs.MessageDialogs;
import t3.utils.state.AbstractQueryBuilder;

/**
 * A tab whose editor content can be kept as a saved query of type T. The saved query the tab
 * shows is kept in its tab state; before the content is replaced, unsaved changes can be saved.
 */
public interface SaveableTab<T extends Bookmark> extends QueryEditorTab, TextFileTab {

    /**
     * Lets the user pick a saved query and loads it into the tab.
     */
    void loadQuery();

    /**
     * Saves the query, telling where the save was asked for; true when saved.
     */
    boolean saveQuery(BookmarkSource source);

    /**
     * Saves the editor's content: over the given item when isNewItem is true, otherwise as a new
     * saved query.
     */
    void promptSaveChanges(T item, boolean isNewItem);

    /**
     * True when the item is kept among the saved queries.
     */
    boolean isSaved(Bookmark item);

    /**
     * The tab's state: the saved query it shows and whether the content changed since.
     */
    SqlTabState getTabState();

    /**
     * Makes the item the saved query the tab shows, its content unchanged.
     */
    default void setCurrentItem(T item, boolean isExisting) {
        getTabState().setItem(item, isExisting);
    }

    /**
     * The saved query the tab shows, or null.
     */
    @SuppressWarnings("unchecked")
    default T getCurrentBookmark() {
        return (T) getTabState().getItem();
    }

    /**
     * True when the content belongs to a query that is kept among the saved queries.
     */
    @Override
    default boolean isBoundToObject() {
        T item = getCurrentBookmark();
        return item != null && isSaved(item);
    }

    /**
     * Saves the content over the saved query it belongs to, or as a new one; true when saved.
     */
    @Override
    default boolean saveBoundObject() {
        return saveQuery();
    }

    /**
     * The content is kept as a saved query.
     */
    @Override
    default boolean isQuery() {
        return true;
    }

    @Override
    default SqlTabState getTarget() {
        return getTabState();
    }

    /**
     * Asks, when the content changed since it was loaded or saved, whether to save it first; false
     * when the user cancels, and then the content must stay.
     */
    default boolean confirmReplaceContent() {
        if (!getTabState().isModified() || !needsSave()) {
            return true;
        }
        T item = getCurrentBookmark();
        boolean existing = item != null && isSaved(item);
        Shell shell = Display.getCurrent() != null ? Display.getCurrent().getActiveShell() : null;
        Boolean save = MessageDialogs.askYesNoCancel(shell, "Unsaved changes",
                existing ? "Save the changes to '" + item.getDisplayName() + "' first?"
                        : "The query has not been saved. Save it first?");
        if (save == null) {
            return false;
        }
        if (save) {
            promptSaveChanges(item, existing);
        }
        return true;
    }

    /**
     * Keeps the saved query the tab shows (when it is still saved) in the tab's saved state.
     */
    default void saveQueryState(AbstractQueryBuilder state) {
        T item = getCurrentBookmark();
        if (item != null && isSaved(item)) {
            state.put("bookmarkId", item.getIdString());
        }
    }

    /**
     * Gives the tab back the file and the saved query that its saved state keeps; the text itself
     * comes back with the tab's controls.
     */
    @SuppressWarnings("unchecked")
    default void restoreQueryState(AbstractQueryBuilder state) {
        Object filePath = state.get("filePath");
        if (filePath != null) {
            setUnsaved(Boolean.TRUE.equals(state.get("unsaved")));
            setFilePath(filePath.toString());
        }
        Object bookmarkId = state.get("bookmarkId");
        if (bookmarkId != null) {
            Bookmark item = ItemManager.findById(UUID.fromString(bookmarkId.toString()));
            if (item != null) {
                setCurrentItem((T) item, true);
            }
        }
    }
}
