package app.task;

import t3.utils.state.AbstractQueryBuilder;

/**
 * The saved state of a data masking task's tab, holding the task.
 */
class FloatingWindow extends AbstractQueryBuilder {

    final DataMaskingTask task;

    FloatingWindow(DataMaskingTask task) {
        this.task = task;
        // The task's whole map is saved under "dataMaskingTaskMap", so the tab state carries its
        // settings.
        put("dataMaskingTaskMap", task.toMap());
    }

    @Override
    public String getType() {
        return "DataMaskingTask";
    }
}
