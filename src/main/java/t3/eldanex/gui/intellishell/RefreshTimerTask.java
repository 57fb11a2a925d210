package t3.eldanex.gui.intellishell;

import java.util.TimerTask;

/**
 * Timer task that notifies the refresh controller.
 */
class RefreshTimerTask extends TimerTask {

  final RefreshController owner;

  RefreshTimerTask(RefreshController owner) {
    super();
    this.owner = owner;
  }

  @Override
  public void run() {
    // Runs on the java.util.Timer thread rather than the UI thread.
    owner.onTimer();
  }

}
