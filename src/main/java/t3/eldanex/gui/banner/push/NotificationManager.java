/*
 * Polls for push notifications in the background and shows those meant for the running edition.
 * start creates a client and a daemon timer that runs PushPollTask at once and then at every
 * interval. The task filters the fetched list through filterByEdition and hands the rest to
 * showNotifications, which runs on the UI thread.
 */
package t3.eldanex.gui.banner.push;

import java.util.List;
import java.util.Timer;
import java.util.stream.Collectors;

import t3.common.http.HttpClient;
import t3.eldanex.gui.banner.push.model.Notification;
import app.utils.AppInfo;
import app.utils.Edition;
import t3.utils.swt.UiThread;
import t3.utils.gui.dialogs.notifications.NotificationCenter;
import t3.utils.gui.dialogs.notifications.NotificationType;

public class NotificationManager
{
  public static final int POLL_INTERVAL_MS = 1200000; // 20 mins

  public static void start()
  {
    // Each call to start creates its own client and timer, so calling it twice polls twice as
    // often.
    NotificationClient notificationClient = new NotificationClient(HttpClient.createDefault());

    // Fetch messages at the configured interval...
    //
    Timer pollTimer = new Timer("Push notification manager", true);

    // A zero delay makes the first fetch happen at once; at a fixed rate, a late run is followed
    // by catch-up runs in quick succession.
    pollTimer.scheduleAtFixedRate(
      new PushPollTask(notificationClient), 0, POLL_INTERVAL_MS);
  }

  static List<Notification> filterByEdition(List<Notification> notifications)
  {
    Edition appEdition = AppInfo.getInstance().getEdition();

    // Keeps a notification only if its editions contain the app's edition; an empty input gives an
    // empty list.
    return
      notifications.stream()
        .filter(n-> n.getEditions().contains(appEdition))
        .collect(Collectors.toList());
  }

  static void showNotifications(List<Notification> notifications)
  {
    // All notifications are shown inside one UI-thread task, each as an INFO notification keyed by
    // its id, with action callbacks that do nothing.
    UiThread.runOnUiThread(() -> {
      for (Notification message : notifications)
      {
        NotificationCenter.INSTANCE.show(
          new t3.utils.gui.dialogs.notifications.Notification(NotificationType.INFO, "Notification", message.getMessage(), "Action", () -> {}),
          message.getId(),
          () -> {});
      }
    });
  }
}
