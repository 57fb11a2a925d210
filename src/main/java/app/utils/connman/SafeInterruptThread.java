/*
 * Named thread that ignores interrupt calls unless it is running, whether it has not started or
 * has already finished.
 */
package app.utils.connman;

import app.utils.NamedThread;

class SafeInterruptThread extends NamedThread {
   
   final ThreadHost owner;

   SafeInterruptThread(ThreadHost threadHost, Runnable r, String name) {
      super(r, name);
      this.owner = threadHost;
   }

   @Override
   public void interrupt() {
      if (this.isAlive()) {
         super.interrupt();
      }
   }
}
