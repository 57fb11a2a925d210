package app.utils.docsview;

/**
 * Wraps a plain Runnable as a task that always reports itself as read-only and truncated, and
 * whose reset does nothing.
 */
class RunnableTask implements DocsViewTask {

    final Runnable task;
    
    RunnableTask(Runnable task) {
        this.task = task;
    }

    @Override
    public void run() {
        task.run();
    }

    @Override
    public boolean isReadOnly() {
        return true;
    }

    @Override
    public boolean isTruncated() {
        return true;
    }

    @Override
    public void reset() {
    }
}
