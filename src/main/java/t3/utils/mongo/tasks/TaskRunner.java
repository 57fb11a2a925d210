package t3.utils.mongo.tasks;

import com.mongodb.client.result.UpdateResult;

import java.util.List;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Flow;
import java.util.concurrent.Future;
import java.util.function.Consumer;

import app.utils.docsview.UiThreadExecutor;
import t3.utils.executors.TaskExecutors;
import t3.utils.y.async.AbstractTask;
import t3.utils.y.async.BaseTask;

/**
 * Runs the documents view's server tasks off the UI thread; the work itself is done by
 * {@link t3.utils.y.async.TaskRunner}, whose callbacks are posted through the given UI executor.
 */
public final class TaskRunner {

    /**
     * Static helpers only; never instantiated.
     */
    private TaskRunner() {
    }

    /**
     * Runs the task on the task pool; the future completes with its error or changed count, never
     * exceptionally.
     */
    public static CompletableFuture<TaskResult> execute(AbstractTask task) {
        return CompletableFuture.supplyAsync(() -> {
            // Throwable is caught, so the future never completes exceptionally and callers check
            // hasError instead.
            try {
                task.run();
                return new TaskResult(task, null);
            } catch (Throwable e) {
                return new TaskResult(task, e);
            }
        }, TaskExecutors.executor);
    }

    /**
     * Runs the task on its own thread, then posts the callback.
     */
    public static Thread run(AbstractTask task, UiThreadExecutor executor, BaseTask callback) {
        // The thread is returned so the caller can interrupt or join it.
        return t3.utils.y.async.TaskRunner.startInThread(task, executor, callback);
    }

    public static Future submit(ExecutorService service, AbstractTask task, UiThreadExecutor executor, BaseTask callback) {
        // Like run, but the task goes to the given service instead of a thread of its own.
        return t3.utils.y.async.TaskRunner.submitTo(service, task, executor, callback);
    }

    public static Runnable wrap(AbstractTask task, UiThreadExecutor executor, BaseTask callback) {
        // Nothing runs until the returned Runnable is run.
        return t3.utils.y.async.TaskRunner.toRunnable(task, executor, callback);
    }

    /**
     * Runs the task on its own thread; a failure goes to the error handler.
     */
    public static Thread runAsync(Runnable task, Consumer errorHandler) {
        return t3.utils.y.async.TaskRunner.runWithCallback(task, errorHandler);
    }

    public static CompletableFuture runForResult(AbstractTask task) {
        return t3.utils.y.async.TaskRunner.runForResult(task);
    }

    /**
     * Runs the tasks in order for each subscriber, passing on each update result.
     */
    public static Flow.Publisher<UpdateResult> executeAll(List tasks) {
        return t3.utils.y.async.TaskRunner.publisherOf(tasks);
    }
}
