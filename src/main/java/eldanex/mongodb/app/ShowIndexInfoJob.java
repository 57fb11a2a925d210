/*
 * Passes the index information gathered by a task to a callback, or shows an error dialog with the
 * task's exception when the task failed.
 */
package eldanex.mongodb.app;

import java.util.function.Function;

import app.eldanex.gui.AppWindow;
import t3.eldanex.gui.index.model.IndexInfo;
import t3.utils.gui.dialogs.MessageDialogs;
import t3.utils.y.async.BaseTask;

class ShowIndexInfoJob extends BaseTask {
    final AppController controller;
    final IndexInfo[] indexInfos;
    final Function callback;

    ShowIndexInfoJob(AppController controller, IndexInfo[] indexInfos, Function callback) {
        this.controller = controller;
        this.indexInfos = indexInfos;
        this.callback = callback;
    }

    @Override
    public void run() {
        // The task reports through the first slot of a shared array. An empty slot becomes a new,
        // empty IndexInfo, so the callback never receives null.
        IndexInfo indexInfo = indexInfos[0];
        if (indexInfo == null) {
            indexInfo = new IndexInfo();
        }
        if (hasError()) {
            MessageDialogs.showError(AppWindow.getShell(), "Obtain Index Information", "Could not obtain index information", getError());
        } else {
            callback.apply(indexInfo);
        }
    }
}
