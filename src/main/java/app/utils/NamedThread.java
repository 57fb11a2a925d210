package app.utils;

import java.util.concurrent.ThreadFactory;
import java.util.concurrent.atomic.AtomicInteger;

import org.pmw.tinylog.Logger;

/**
 * A thread that carries a name and logs whatever escapes its task, so that background work can
 * be told apart in logs and thread dumps.
 */
public class NamedThread extends Thread {

    public NamedThread(Runnable task, String name) {
        super(task, name);
        // The handler only logs; the thread still ends after an uncaught exception.
        setUncaughtExceptionHandler((t, e) -> Logger.error(e, "Uncaught exception in thread " + t.getName()));
    }

    /**
     * A factory of named threads for executors; each thread is named after the given name and a
     * running number, such as "name-1".
     */
    public static ThreadFactory newFactory(String name) {
        // Each factory has its own counter, so the threads of every factory are numbered from 1.
        final AtomicInteger count = new AtomicInteger();
        return r -> new NamedThread(r, name + "-" + count.incrementAndGet());
    }

    /**
     * Same as newFactory.
     */
    public static ThreadFactory threadFactory(String name) {
        return newFactory(name);
    }
}
