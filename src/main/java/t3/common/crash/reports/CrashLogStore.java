package t3.common.crash.reports;

import java.time.Instant;
import java.util.ArrayDeque;
import java.util.Deque;

import org.apache.commons.lang3.exception.ExceptionUtils;

/**
 * The last crashes of the running program, for the crash report: each one a "Crash occurred"
 * line followed by its stack trace. Only the newest {@value #CAPACITY} are kept.
 */
public final class CrashLogStore {

    /**
     * With a capacity of 5, a sixth crash drops the first one recorded.
     */
    static final int CAPACITY = 5;

    private static final CrashLogStore INSTANCE = new CrashLogStore();

    private final Deque<String> reports = new ArrayDeque<>();

    private CrashLogStore() {
    }

    public static CrashLogStore getInstance() {
        return INSTANCE;
    }

    /**
     * Synchronized because crashes can arrive from any thread at the same time.
     */
    public synchronized void add(Throwable crash) {
        if (reports.size() == CAPACITY) {
            // The oldest entry is evicted before the new one is added, so the size never goes
            // above CAPACITY.
            reports.removeFirst();
        }
        // The time is an ISO-8601 instant in UTC.
        reports.addLast("Crash occurred at " + Instant.now() + " on thread " + Thread.currentThread().getName()
                + System.lineSeparator() + ExceptionUtils.getStackTrace(crash));
    }

    /**
     * The kept crashes, oldest first; empty when there were none.
     */
    public synchronized String getLastCrashReports() {
        return String.join(System.lineSeparator(), reports);
    }
}
