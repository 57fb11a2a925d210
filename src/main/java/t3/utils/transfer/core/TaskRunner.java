package t3.utils.transfer.core;

import java.util.concurrent.Future;

import t3.utils.executors.TaskExecutors;
import t3.utils.operations.Operation;
import t3.utils.transfer.core.task.MigrationTask;

/**
 * Runs transfer tasks (SQL migrations, imports, data masking) in the background, each under the
 * operation that shows its progress and outcome.
 */
public class TaskRunner {

    /**
     * Starts the task on the task pool and returns at once.
     */
    public Future<?> run(MigrationTask task, Operation operation) {
        // Started before submitting, so the operation shows as running while the task waits for a
        // pool thread.
        operation.start();
        return TaskExecutors.secondaryExecutor.submit(() -> task.run(operation));
    }
}
