package t3.utils.format;

import java.time.Duration;

/**
 * Shows durations briefly: "850 ms", "12.3 s", "4 min 5 s" or "2 h 3 min".
 */
public final class DurationFormatter {

    private DurationFormatter() {
    }

    public static String format(Duration duration) {
        long ms = duration.toMillis();
        if (ms < 1000) {
            return ms + " ms";
        }
        if (ms < 60_000) {
            // Locale.US keeps the decimal point a dot whatever the default locale; 12 345 ms gives
            // "12.3 s".
            return String.format(java.util.Locale.US, "%.1f s", ms / 1000.0);
        }
        // Whole seconds with milliseconds dropped: 245 s gives "4 min 5 s", 7 380 s gives "2 h 3
        // min".
        long seconds = duration.getSeconds();
        if (seconds < 3600) {
            return (seconds / 60) + " min " + (seconds % 60) + " s";
        }
        return (seconds / 3600) + " h " + ((seconds % 3600) / 60) + " min";
    }
}
