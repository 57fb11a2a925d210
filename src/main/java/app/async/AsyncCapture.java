/*
 * Runs a Callable on a new named thread and completes the returned future with its result or
 * exception; inside that thread, await blocks on a CompletionStage through an awaiter stored in a
 * thread-local, so await works only from code started by runAsync.
 */
package app.async;

import java.util.concurrent.Callable;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.CompletionStage;

import app.utils.NamedThread;

public class AsyncCapture {

   private static final ThreadLocal currentAwaiter = new ThreadLocal<>();

   @SuppressWarnings("unchecked")
   public static <T> CompletableFuture<T> runAsync(final Callable<T> c) {
      CompletableFuture<T> future = new CompletableFuture<>();

      new NamedThread(
          () ->
          {
             try {
                currentAwaiter.set(new AsyncAwaiter());
                future.complete(c.call());
                currentAwaiter.remove();
             } catch (final Exception e) {
                future.completeExceptionally(e);
             }
          },
          "Async Capture Document Change executor"
      )
          .start();

      return future;
   }

   public static Object await(final CompletionStage stage) {
      AsyncAwaiter ob = (AsyncAwaiter) currentAwaiter.get();
      // Null means the calling thread was not started by runAsync.
      if (ob == null) {
         throw new RuntimeException("await must be called within an async block");
      }

      return ob.awaitStage(stage);
   }
}
