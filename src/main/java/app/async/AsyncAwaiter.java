/*
 * Blocks the caller until a CompletionStage completes and returns its result, with the completion
 * callback and the waiter meeting on one lock and condition.
 */
package app.async;

import java.util.concurrent.CompletionStage;
import java.util.concurrent.locks.Condition;
import java.util.concurrent.locks.ReentrantLock;
import java.util.function.BiConsumer;

public class AsyncAwaiter {
   private final ReentrantLock lock = new ReentrantLock();
   private final Condition completed = lock.newCondition();

   public Object awaitStage(
       final CompletionStage stage
   ) {
      // Locking before the callback is registered means the callback can only signal after await
      // releases the lock, so the wake-up cannot be missed.
      lock.lock();
      try {
         stage.whenCompleteAsync((BiConsumer<Object, Throwable>) (t, throwable) -> {
            lock.lock();
            try {
               completed.signal();
            } finally {
               lock.unlock();
            }
         });

         completed.await();
         return stage.toCompletableFuture().join();
      } catch (InterruptedException e) {
         throw new RuntimeException(e);
      } finally {
         lock.unlock();
      }
   }
}
