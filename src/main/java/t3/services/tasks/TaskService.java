package t3.services.tasks;

import org.pmw.tinylog.Logger;

/**
 * The sharing service for tasks, set up at start beside the session, connection and workspace
 * services. The sharing event bus carries no task notifications (see
 * {@code app.elderex.NotificationVisitor}), so there is no cache to subscribe; setting up only
 * logs that the service is ready.
 */
public enum TaskService {
    INSTANCE;

    public void setupEventHandler() {
        // Only logs, since no task cache listens to sharing events.
        Logger.debug("Task service ready");
    }
}
