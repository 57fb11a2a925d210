/*
 * Placeholder forwarder that is never active: each host and port getter throws
 * IllegalStateException carrying its name, and closing does nothing.
 */
package t3.utils.ssh;

import java.io.IOException;

class NullPortForwarder implements PortForwarder {
  @Override
  public String getRemoteHost() {
    throw new IllegalStateException(this.toString());
  }

  @Override
  public int getRemotePort() {
    throw new IllegalStateException(this.toString());
  }

  @Override
  public String getLocalHost() {
    throw new IllegalStateException(this.toString());
  }

  @Override
  public int getLocalPort() {
    throw new IllegalStateException(this.toString());
  }

  @Override
  public boolean isActive() {
    return false;
  }

  @Override
  public void close() throws IOException {
    // No-op
  }

  @Override
  public String toString() {
    // This is also the message of every exception the getters throw.
    return "NULL_PORT_FORWARDER";
  }
}
