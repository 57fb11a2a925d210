/*
 * Hands the validation settings back to a caller-supplied function once a task ends, after storing
 * the task's error message on those same settings.
 */
package eldanex.mongodb.app;

import java.util.function.Function;

import t3.eldanex.gui.validation.ValidationSettings;
import t3.utils.y.async.BaseTask;

class ApplyResultJob extends BaseTask {
    final AppController controller;
    final ValidationSettings viewOptions;
    final Function callback;

    ApplyResultJob(AppController controller, ValidationSettings viewOptions, Function callback) {
        this.controller = controller;
        this.viewOptions = viewOptions;
        this.callback = callback;
    }

    @Override
    public void run() {
        // Written on success too, so the function always reads whatever getErrorMessage returned
        // for this task.
        viewOptions.errorMessage = getErrorMessage();
        callback.apply(viewOptions);
    }
}
