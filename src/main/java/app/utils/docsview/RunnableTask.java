package app.utils.docsview;

public interface RunnableTask extends Runnable, TaskProgress {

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

    /**
     * Adapts a plain Runnable; the default sizes report zero progress.
     */
    static RunnableTask wrap(Runnable task) {
        return new RunnableTaskAdapter( task );
    }

}
