package t3.utils.services;

import org.pmw.tinylog.Logger;

import t3.background.BackgroundService;

/**
 * The application-wide services that run from start to exit. Starting the registry starts the
 * background service, so that start-up code can schedule work before the main window exists.
 */
public final class ServiceRegistry {

    private static ServiceRegistry instance;

    private boolean started;

    private ServiceRegistry() {
    }

    public static synchronized void initialize() {
        // Repeat calls keep the first instance.
        if (instance == null) {
            instance = new ServiceRegistry();
        }
    }

    /**
     * The registry; {@link #initialize()} must have run.
     */
    public static synchronized ServiceRegistry getInstance() {
        if (instance == null) {
            // Throws rather than creating one: initialize() must come first.
            throw new IllegalStateException("ServiceRegistry is not initialized");
        }
        return instance;
    }

    public synchronized void start() {
        if (!started) {
            // Set first, so later calls never start the service a second time.
            started = true;
            BackgroundService.INSTANCE.start();
            Logger.debug("Services started");
        }
    }
}
