/*
 * Holds a content tab, its tab folder, a task handle and task events in final fields; queryRef
 * fills tab, connectionRef fills tabFolder, modeRef fills task.
 */
package app.eldanex.gui;

import app.task.TaskHandle;
import t3.utils.ar.tabs.ContentTabItem;
import t3.utils.ar.tabs.TabFolder;

class QueryContextHolder {
    final ContentTabItem tab;
    final TabFolder tabFolder;
    final TaskHandle task;
    final TaskEvents window;

    public QueryContextHolder(TaskEvents window, ContentTabItem queryRef, TabFolder connectionRef, TaskHandle modeRef) {
        this.window = window;
        this.tab = queryRef;
        this.tabFolder = connectionRef;
        this.task = modeRef;
    }
}
