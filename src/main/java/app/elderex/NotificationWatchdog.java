/*
 * Periodic timer task that restarts the client's notification service when events stop arriving.
 * The constructor registers a handler with the client, and markEventReceived records the time of
 * the latest event. Once a connected event has been seen, run restarts at once if no event was
 * ever recorded or if the latest one is too old.
 */
package app.elderex;

import java.time.Duration;
import java.time.Instant;
import java.util.TimerTask;

import org.pmw.tinylog.Logger;

class NotificationWatchdog extends TimerTask {
    final EventBus client;
    private volatile Instant lastEventTime = null;

    public NotificationWatchdog(EventBus client) {
        this.client = client;
        client.addEventHandler(new CallbackVisitor(this, client));
    }

    final void markEventReceived() {
        lastEventTime = Instant.now();
    }

    @Override
    public void run() {
        if (!this.client.connectedEventReceived)
            return;

        if (lastEventTime == null) {
            Logger.warn("Never received an event despite being connected, restarting the notification service.");
            this.client.restart(0);
        } else {
            long secondsSinceLastEvent = Duration.between(lastEventTime, Instant.now()).toSeconds();
            // Example: a last event 75 seconds ago gives 75, which is at least 60, so restart(0)
            // runs; 59 seconds does nothing.
            if (secondsSinceLastEvent >= 60) {
                Logger.warn("{} seconds passed since last event, restarting the notification service.", secondsSinceLastEvent);
                this.client.restart(0);
            }
        }
    }
}
