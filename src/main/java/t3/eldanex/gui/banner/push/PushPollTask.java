package t3.eldanex.gui.banner.push;

import java.util.TimerTask;

/**
 * Runs on the timer thread; fetch failures come back as an empty list, so a failed poll shows
 * nothing and the next run still happens.
 */
class PushPollTask extends TimerTask
{
  final NotificationClient client;

  PushPollTask(NotificationClient client)
  {
    this.client=client;
  }

  @Override
  public void run()
  {
    // Fetches the notifications, keeps those for this edition and shows them
    NotificationManager.showNotifications(
      NotificationManager.filterByEdition(
        client.fetchNotifications()));
  }
}
