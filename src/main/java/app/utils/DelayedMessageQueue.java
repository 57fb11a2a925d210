/*
 * Holds messages until their due time and hands them out in due-time order. Producers add a
 * message under the lock and signal the condition. takeWithTimeout looks at the head and returns
 * it once it is due. Otherwise it waits until the head is due, the caller's timeout passes or a
 * new message arrives. The lock guards both the queue and the sequence counter.
 */
package app.utils;

import java.time.Instant;
import java.util.Comparator;
import java.util.PriorityQueue;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.locks.Condition;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

import org.apache.commons.lang3.tuple.Triple;

public final class DelayedMessageQueue
{

  /**
   * Incremented under the lock on each offer, so messages with the same due time come out in the
   * order they were added.
   */
  private long sequence = 0L;
  
  // Entries are (sequence, due time in epoch millis, message), ordered by due time, then by insertion
  private final PriorityQueue queue = new PriorityQueue<Triple<Long, Long, Object>>(
      Comparator.comparing(Triple<Long, Long, Object>::getMiddle)
      .thenComparing(Triple<Long, Long, Object>::getLeft));
  
  private final Lock lock = new ReentrantLock();
  
  private final Condition notEmpty = lock.newCondition();

  public void offerAt(Instant deadline, Object message)
  {
    lock.lock();
    try {
      queue.add(
          org.apache.commons.lang3.tuple.Triple.of(Long.valueOf(sequence++),
          Long.valueOf(deadline.toEpochMilli()), message));
      notEmpty.signal();
    } finally {
      lock.unlock();
    }
  }
  
  public void offerAfter(long delayMillis, Object message)
  {
    offerAt(Instant.now().plusMillis(delayMillis), message);
  }
  
  public Object takeWithTimeout(long timeoutMillis)
  {
    long start = Instant.now().toEpochMilli();
    long deadline = start + timeoutMillis;
    long now = start;
    // The head is read again after every wake-up, so a spurious wake-up or an earlier message
    // added in the meantime is handled on the next pass. The method returns null once the timeout
    // has passed or when the thread is interrupted.
    while (now <= deadline) {
      lock.lock();
      try {
        Triple head = (Triple) queue.peek();
        if (head == null) {
          try {
            awaitMillis(deadline - now);
          }
          catch (InterruptedException e)
          {
            return null;
          }
        } else {
          long when = ((Long) head.getMiddle()).longValue();
          if (when <= now) {
            if (head != queue.poll())
              throw new IllegalStateException();
            return head.getRight();
          }
          try
          {
            // Example: with a 100 ms timeout and the head due in 30 ms, this waits about 30 ms,
            // and the next pass finds the head due and returns it.
            awaitMillis(Math.min(when, deadline) - now);
          } catch (InterruptedException e) {
            return null;
          }
        }
      } finally {
        lock.unlock();
      }
      now = Instant.now().toEpochMilli();
    }
    return null;
  }
  
  private void awaitMillis(long millis)
    throws InterruptedException
  {
    notEmpty.await(millis, TimeUnit.MILLISECONDS);
  }
  
  public void clear()
  {
    lock.lock();
    try {
      queue.clear();
    } finally {
      lock.unlock();
    }
  }
}
