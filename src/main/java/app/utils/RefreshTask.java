/*
 * Each timer run refreshes through the owner's refresher, or does nothing while the owner's
 * enabled flag is false.
 */
package app.utils;

import java.util.TimerTask;

class RefreshTask extends TimerTask {
  
  final RefreshScheduler owner;
  
  RefreshTask(RefreshScheduler refreshScheduler) {
    this.owner = refreshScheduler;
  }

  @Override
  public void run() {
    if (!owner.enabledFlag.get()) {
      return;
    }
    
    owner.refresher.refresh();
  }
}
