/*
 * Lets a plain Runnable act as a result set, so it can be handled like a query task. wrap returns
 * an adapter that runs the given task, reports itself as read-only and truncated, has no sizes and
 * does nothing on reset.
 */
package app.utils.docsview;

public interface RunnableTask extends Runnable, ResultSet {

    @Override
    void run();

    @Override
    boolean isReadOnly();

    @Override
    boolean isTruncated();

    @Override
    void reset();

    @Override
    default long getTotalSize() {
        return 0;
    }

    @Override
    default long getSize() {
        return 0;
    }

    static RunnableTask wrap(Runnable task) {
        return new RunnableTaskAdapter( task );
    }

    class RunnableTaskAdapter implements RunnableTask {

        final Runnable task;

        RunnableTaskAdapter(Runnable task) {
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

}
