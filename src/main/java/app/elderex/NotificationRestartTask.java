/*
 * Timer task that starts the given client again and then clears the client's restartTask field.
 */
package app.elderex;

import java.util.TimerTask;

class NotificationRestartTask extends TimerTask {
    final EventBus client;

    NotificationRestartTask(EventBus client) {
        this.client = client;
    }

    @Override
    public void run() {
        client.start();
        client.restartTask = null;
    }
}
