/*
 * Wraps a reentrant lock for the port. Acquiring can time out, and release does nothing on a
 * thread that does not hold the lock.
 */
package t3.common.auth.server;

import java.util.concurrent.TimeUnit;
import java.util.concurrent.locks.ReentrantLock;

public class PortLock {

  private final ReentrantLock lock = new ReentrantLock();

  public boolean tryAcquire( int timeOut, TimeUnit unit ) throws InterruptedException {
    return lock.tryLock( timeOut, unit );
  }

  public void release() {
    if ( lock.isHeldByCurrentThread() ) {
      lock.unlock();
    }
  }
}
