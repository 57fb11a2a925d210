/*
 * Abstraction for queuing a task to run later on the UI thread.
 */
package app.utils.docsview;

public interface UiThreadExecutor {

    void asyncExecOnUiThread(Runnable task);

}
