package app.eldanex.gui;

import app.task.TaskHandle;
import t3.utils.ar.tabs.ContentTabItem;
import t3.utils.ar.tabs.TabFolder;

/**
 * Holds a content tab, tab folder, task handle and event target together for later use.
 */
class QueryContextHolder {
    final ContentTabItem queryRef;
    final TabFolder connectionRef;
    final TaskHandle modeRef;
    final TaskEvents window;

    public QueryContextHolder(TaskEvents window, ContentTabItem queryRef, TabFolder connectionRef, TaskHandle modeRef) {
        this.window = window;
        this.queryRef = queryRef;
        this.connectionRef = connectionRef;
        this.modeRef = modeRef;
    }
}
