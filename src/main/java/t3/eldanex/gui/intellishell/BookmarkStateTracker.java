package t3.eldanex.gui.intellishell;

import java.util.HashMap;
import java.util.concurrent.atomic.AtomicBoolean;

import org.apache.commons.lang3.StringUtils;

import t3.utils.swt.UiThread;

/**
 * Tracks the bookmark state of scripts in the IntelliShell and caches which script contents
 * are known to be bookmarked.
 */
class BookmarkStateTracker {

  final IntelliShellController context;
  private final HashMap<String, Boolean> resultCache;

  /**
   * Constructor.
   *
   * @param context Context for IntelliShell.
   */
  BookmarkStateTracker(IntelliShellController context) {
    this.context = context;
    resultCache = new HashMap<>();
  }

  /**
   * Update the bookmark state for the given script content text.
   *
   * @param scriptContent Current script content.
   * @param commitedSinceEdit If the content is to be treated as bookmarked.
   */
  public void update(String scriptContent, boolean commitedSinceEdit) {
    // Nothing is done when disconnected or when the content is blank.
    if (!context.connected || StringUtils.isBlank(scriptContent)) {
      // Not connected or blank content
      return;
    }

    // Only positive results are cached, so an unmarked script is checked again on each update.
    if (commitedSinceEdit) {
      resultCache.put(scriptContent, true);
    }

    if (resultCache.containsKey(scriptContent)) {
      applyState(scriptContent, resultCache.get(scriptContent));
    } else {
      boolean marked = isBookmarked(scriptContent);
      if (marked) {
        resultCache.put(scriptContent, true);
      }

      applyState(scriptContent, marked);
    }
  }

  // Convert result to state over icon
  private void applyState(String scriptContent, Boolean present) {
    if (present) {
      context.engine.markBookmarked();
    } else {
      context.engine.markNotBookmarked(scriptContent);
    }
  }

  // Get if a bookmark exists
  private boolean isBookmarked(String scriptContent) {
    AtomicBoolean present = new AtomicBoolean(false);
    // The bookmark lookup runs on the UI thread and blocks the caller until it answers.
    UiThread.syncExec(() -> present.set(context.host.hasBookmark(scriptContent)));
    return present.get();
  }

}
