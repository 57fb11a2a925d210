/*
 * Records a worker thread's uncaught exception on its StorageSubmitter and marks the submitter
 * stopped, so hasFailed returns true and submit rejects further batches.
 */
package t3.storage.executor;

import org.pmw.tinylog.Logger;

class FailureHandler implements Thread.UncaughtExceptionHandler {
    final StorageSubmitter owner;

    FailureHandler(StorageSubmitter executor) {
        this.owner = executor;
    }

    @Override
    public void uncaughtException(final Thread t, final Throwable e) {
        Logger.error(e);

        owner.failure = e;
        owner.stopped = true;
    }
}
