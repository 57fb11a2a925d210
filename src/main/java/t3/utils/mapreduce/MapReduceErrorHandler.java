package t3.utils.mapreduce;

import t3.utils.y.async.BaseTask;

/**
 * Runs on the user interface thread after a map-reduce job: hands its error, if any, to the
 * callback.
 */
class MapReduceErrorHandler extends BaseTask {

    final MapReduceOperation operation;
    final ErrorCallback callback;

    MapReduceErrorHandler(MapReduceOperation operation, ErrorCallback callback) {
        this.operation = operation;
        this.callback = callback;
    }

    @Override
    public void run() {
        if (hasError()) {
            Throwable error = getError();
            callback.onError(error instanceof Exception ? (Exception) error : new Exception(error), true);
        }
    }
}
