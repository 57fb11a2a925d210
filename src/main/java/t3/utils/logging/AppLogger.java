package t3.utils.logging;

/**
 * The logging category of the application's own start-up and shutdown messages; the log
 * configuration keeps it at INFO whatever the default level.
 */
public final class AppLogger {

    /**
     * Not to be instantiated; the class only serves as a logging category.
     */
    private AppLogger() {
    }
}
