package t3.utils.common.tasks;

import java.util.function.Consumer;

import app.utils.codec.task.Callback;
import t3.utils.y.async.ValueCallbackTask;

/**
 * The callback of a task that ends with one value: the task hands the value over, and the
 * callback then gives it to the result handler on the UI thread, or the task's error to the
 * error handler.
 */
public class ResultCallback extends ValueCallbackTask implements Callback {

    public ResultCallback(Consumer resultHandler, Consumer errorHandler) {
        super(resultHandler, errorHandler);
    }

    public void onSuccess(Object value) {
        setValue(value);
    }

    @Override
    public void onDone(Object value) {
        setValue(value);
    }
}
