package t3.utils.common.tasks;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.function.BiConsumer;
import java.util.function.Consumer;

import app.utils.codec.task.ListingReceiver;
import t3.utils.y.async.PairCallbackTask;

/**
 * The callback of a listing task: the names it read go to the result handler on the UI thread,
 * with the names it left out (none, for a listing of all names), or the task's error to the
 * error handler.
 */
public class ListCallback extends PairCallbackTask implements ListingReceiver {

    public ListCallback(BiConsumer resultHandler, Consumer errorHandler) {
        super(resultHandler, errorHandler);
    }

    @Override
    public void onStart(Date started) {
        setFirst(new ArrayList<>());
        setSecond(new ArrayList<>());
    }

    @Override
    public void onResult(List values) {
        setFirst(values);
    }
}
