package t3.eldanex.gui.intellishell;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;
import java.util.function.Consumer;

import org.eclipse.swt.widgets.Display;

/**
 * Collects posted output lines and delivers them in batches to a consumer
 * on the display thread.
 */
public class OutputBatcher {

  private Display display;
  private volatile boolean running;
  // Time of the last delivered batch
  private long lastFlushTime;
  /**
   * Bounded to 5000 lines, so a producer blocks in put when the display thread falls behind.
   */
  private final BlockingQueue<String> pending;
  private final Consumer sink;
  // Idle time after which the sink is notified with null
  private static final long IDLE_TIMEOUT_MS = 15000;

  public OutputBatcher(Display display, Consumer sink) {
    this.display = display;
    this.lastFlushTime = 0;
    this.pending = new ArrayBlockingQueue<>(5000);
    this.sink = sink;
  }

  /**
   * Start batching, return function for posting message lines.
   *
   * @return Function for posting message lines.
   */
  public Consumer<String> start() {
    this.running = true;
    updateTimestamp();
    schedule();
    // Posting null through the returned consumer stops batching and performs a final flush.
    return this::offer;
  }

  /**
   * Indicate batching should halt.
   */
  private void close() {
    running = false;
    if (display == null || display.isDisposed()) {
      return;
    }

    // syncExec blocks the posting thread until the last lines reach the sink.
    display.syncExec(this::flush);
  }

  /**
   * Post a message line to show to interface.
   *
   * @param line Line to offer.
   */
  private void offer(String line) {
    if (line == null) {
      close();
      return;
    }

    try {
      pending.put(line);
    } catch (InterruptedException e) {
      // The line is dropped, but the interrupt flag is restored for the caller.
      Thread.currentThread().interrupt();
    }
  }

  // update last actual read timestamp
  private void updateTimestamp() {
    this.lastFlushTime = System.currentTimeMillis();
  }

  // flush messages to interface
  private void flush() {
    final long timeLength = System.currentTimeMillis() - lastFlushTime;
    List<String> batch = drain();
    if (!batch.isEmpty()) {
      sink.accept(batch);
    } else if (timeLength > IDLE_TIMEOUT_MS) {
      sink.accept(null);
    }

    // Each flush schedules the next one, giving a poll about every 60 ms while running.
    schedule();
  }

  private List<String> drain() {
    List<String> batch = new ArrayList<>(pending.size());
    pending.drainTo(batch);
    if (!batch.isEmpty()) {
      updateTimestamp();
    }

    return batch;
  }

  private void schedule() {
    if (!running) {
      return;
    }

    if (display == null || display.isDisposed()) {
      return;
    }

    display.asyncExec(() -> {
      if (!running) {
        return;
      }

      if (display == null || display.isDisposed()) {
        return;
      }

      // timerExec must be called on the UI thread, hence the asyncExec wrapper.
      display.timerExec(60, this::flush);
    });
  }

}
