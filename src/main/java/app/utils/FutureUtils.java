package app.utils;

import java.util.concurrent.Callable;
import java.util.concurrent.CompletableFuture;
import java.util.function.Consumer;
import java.util.function.Supplier;

import com.google.common.util.concurrent.FutureCallback;
import com.google.common.util.concurrent.Futures;
import com.google.common.util.concurrent.ListenableFuture;
import com.google.common.util.concurrent.ListenableFutureTask;
import com.google.common.util.concurrent.MoreExecutors;
import org.pmw.tinylog.Logger;

/**
 * Runs work on named background threads and attaches callbacks to its futures. Callbacks run on
 * the thread that completes the future.
 */
public final class FutureUtils {

    private FutureUtils() {
    }

    /**
     * Runs the task on a new thread of the given name.
     */
    public static <T> ListenableFuture<T> submit(Callable<T> task, String threadName) {
        ListenableFutureTask<T> future = ListenableFutureTask.create(task);
        // The task starts at once. An exception from it completes the returned future with that
        // failure.
        new NamedThread(future, threadName).start();
        return future;
    }

    /**
     * Supplies the value on a new thread of the given name.
     */
    public static <T> CompletableFuture<T> supplyNamed(Supplier<T> supplier, String threadName) {
        CompletableFuture<T> future = new CompletableFuture<>();
        new NamedThread(() -> {
            try {
                future.complete(supplier.get());
            } catch (RuntimeException e) {
                // Only runtime exceptions complete the future exceptionally. An Error thrown by
                // the supplier leaves it never completed.
                future.completeExceptionally(e);
            }
        }, threadName).start();
        return future;
    }

    public static <T> CompletableFuture<Void> thenAccept(CompletableFuture<T> future, Consumer<T> consumer) {
        // The consumer runs on the completing thread, or on the caller's thread when the future is
        // already done.
        return future.thenAccept(consumer);
    }

    /**
     * Calls onSuccess with the result, or onFailure with the error.
     */
    public static <T> void addCallback(ListenableFuture<T> future, Consumer<T> onSuccess, Consumer<Throwable> onFailure) {
        Futures.addCallback(future, new FutureCallback<T>() {
            @Override
            public void onSuccess(T result) {
                onSuccess.accept(result);
            }

            @Override
            public void onFailure(Throwable t) {
                onFailure.accept(t);
            }
        }, MoreExecutors.directExecutor());
    }

    /**
     * Calls onSuccess with the result; a failure is logged.
     */
    public static <T> void addCallback(ListenableFuture<T> future, Consumer<T> onSuccess) {
        // The failure is only logged at error level and goes no further.
        addCallback(future, onSuccess, e -> Logger.error(e, "Background task failed"));
    }

    public static <T> void onSuccess(ListenableFuture<T> future, Consumer<T> onSuccess) {
        addCallback(future, onSuccess);
    }
}
