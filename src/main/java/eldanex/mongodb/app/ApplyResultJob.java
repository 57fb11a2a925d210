package eldanex.mongodb.app;

import java.util.function.Function;

import t3.eldanex.gui.options.ViewOptions;
import t3.utils.y.async.BaseTask;

class ApplyResultJob extends BaseTask {
    final AppController controller;
    final ViewOptions viewOptions;
    final Function callback;

    ApplyResultJob(AppController controller, ViewOptions viewOptions, Function callback) {
        this.controller = controller;
        this.viewOptions = viewOptions;
        this.callback = callback;
    }

    @Override
    public void run() {
        // The error message is filled in first so the callback can tell failure from success; on
        // success it carries whatever getErrorMessage returns.
        viewOptions.errorMessage = getErrorMessage();
        callback.apply(viewOptions);
    }
}
