package t3.utils.ssh;

import java.io.IOException;

/**
 * Reports port forwarding information.
 */
public interface PortForwarder {
  /**
   * @see Parameters#getRemoteHost()
   */
  public String getRemoteHost();

  /**
   * @see Parameters#getRemotePort()
   */
  public int getRemotePort();

  /**
   * @see Parameters#getLocalHost()
   */
  public String getLocalHost();

  /**
   * @see Parameters#getLocalPort()
   */
  public int getLocalPort();
  
  public boolean isActive();
  
  public void close() throws IOException;
}
