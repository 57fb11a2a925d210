package t3.services.mongo;

import com.mongodb.MongoClientSettings;

import org.apache.commons.lang3.time.StopWatch;
import org.pmw.tinylog.Logger;

import t3.utils.executors.TaskExecutors;

/**
 * Readies the MongoDB driver at start and stops the database task pools at shutdown. The start
 * loads the driver's settings and codec classes, the slow part of the first connection, on a pool
 * thread while the main window is built.
 */
public enum MongoClientService {
    INSTANCE;

    public void start() {
        StopWatch watch = StopWatch.createStarted();
        // Building default settings loads the driver's settings classes.
        MongoClientSettings settings = MongoClientSettings.builder().build();
        // The result is unused; the call only forces the codec registry to load.
        settings.getCodecRegistry();
        // Elapsed time is in milliseconds since the watch started.
        Logger.debug("MongoDB driver ready after {} ms", watch.getTime());
    }

    /**
     * Stops the shared task pools, giving running database tasks a moment to end.
     */
    public void onApplicationShutdown() {
        TaskExecutors.shutdownAll();
    }
}
