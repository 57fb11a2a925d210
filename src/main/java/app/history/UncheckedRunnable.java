package app.history;

@FunctionalInterface
public interface UncheckedRunnable {
    void run() throws Exception;

    /**
     * Wraps checked exceptions in RuntimeException so the closure fits where a Runnable is
     * required.
     */
    static Runnable toRunnable(UncheckedRunnable closure) {
        return () -> {
            try {
                closure.run();
            } catch (Exception e) {
                throw new RuntimeException(e);
            }
        };
    }
}
