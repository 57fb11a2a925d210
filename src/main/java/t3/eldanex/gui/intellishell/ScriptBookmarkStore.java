/*
 * Single shared store of IntelliShell script bookmarks saved in the "script-bookmark.settings"
 * file. Loading turns each stored map into a ScriptBookmark, moves bookmarks whose project is
 * unset or missing to the default project, fills missing dates, and reports whether the store
 * should be written back. The counter of blank names is shared with ScriptBookmark.fromMap, which
 * increments it while numbering renamed entries.
 */
package t3.eldanex.gui.intellishell;

import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.atomic.AtomicBoolean;

import org.pmw.tinylog.Logger;

import t3.eldanex.gui.bookmarks.BookmarkList;
import t3.eldanex.gui.bookmarks.ItemManager;
import t3.eldanex.gui.bookmarks.BookmarkLoadResult;
import app.utils.AppPaths;

/**
 * Store for IntelliShell bookmarks/scripts.
 */
public class ScriptBookmarkStore extends BookmarkList {

  private static volatile ScriptBookmarkStore instance;
  /**
   * Reset to zero at the start of each load, so generated names restart at 1 on every load.
   */
  static int blankNameCount;

  private ScriptBookmarkStore() {
    super();
  }

  /**
   * Get instance of store.
   *
   * @return ScriptBookmarkStore.
   */
  public static ScriptBookmarkStore getInstance() {
    // Double-checked locking; the volatile field ensures other threads see a fully built store.
    if (instance == null) {
      synchronized (ScriptBookmarkStore.class) {
        if (instance == null) {
          instance = new ScriptBookmarkStore();
        }
      }
    }

    return instance;
  }

  @SuppressWarnings("MissingOverride")
  @Override
  protected BookmarkLoadResult loadStore() {
    List bookmarks = readItems();
    if (bookmarks == null) {
      return new BookmarkLoadResult(new ArrayList<>(), false);
    }

    List<ScriptBookmark> queryBookmarks = new ArrayList<>();
    blankNameCount = 0;
    AtomicBoolean needToSave = new AtomicBoolean(false);
    for (Map item : (List<Map>) bookmarks) {
      final ScriptBookmark bookmark = ScriptBookmark.fromMap(item, needToSave);
      UUID projectId = bookmark.getProjectId();
      // A null project id counts as present here, so it moves to the default project without
      // forcing a save; only an id naming a missing project sets needToSave.
      boolean isProjectPresent = projectId == null || ItemManager.PROJECTS.exists(projectId);

      // If no project is found, reset id
      if (projectId == null || !isProjectPresent) {
        if (!isProjectPresent) {
          needToSave.set(true);
        }

        bookmark.setProjectId(ItemManager.getDefaultProjectId());
      }

      queryBookmarks.add(bookmark);
    }

    // Checked before assignMissingDates runs, so it records whether any bookmark lacked a date as
    // loaded.
    boolean needDateAssignment = queryBookmarks.stream()
        .anyMatch(b -> b.getDate() == null);
    List nonBlankItems = assignMissingDates(queryBookmarks);
    boolean needToSavePostLoad = false;
    if (blankNameCount > 0) {
      needToSavePostLoad = true;
      Logger.warn(blankNameCount + " blank script bookmark name converted");
    }

    // A save is requested if blank names were renamed, dates were missing, or fromMap or the
    // project check flagged a change.
    return new BookmarkLoadResult(nonBlankItems, needToSavePostLoad
        || needDateAssignment || needToSave.get());
  }

  @SuppressWarnings("MissingOverride")
  @Override
  protected Path getStoragePath() {
    return AppPaths.settingsFile("script-bookmark.settings");
  }

}
