/*
 * Opens a local tunnel through an SSH session. The constructor binds a server socket on a free
 * loopback port, builds an sshj local port forwarder over it and starts a thread that runs listen.
 * close runs under the shared sessions lock: it marks the forwarder inactive, removes it from the
 * owning session's forwarder map and closes the server socket, which ends the listening loop.
 */
package t3.utils.ssh;

import java.io.IOException;
import java.net.Proxy;
import java.net.ServerSocket;

import net.schmizz.sshj.connection.channel.direct.LocalPortForwarder;
import net.schmizz.sshj.connection.channel.direct.Parameters;

import org.pmw.tinylog.Logger;

import app.utils.NamedThread;

/**
 * Wrapper object around the {@link LocalPortForwarder} class 
 * that implements its own server socket.
 */
public class SocketPortForwarder implements PortForwarder {
  protected final NamedThread thread;
  protected final Parameters parameters;
  protected final ServerSocket serverSocket;
  protected LocalPortForwarder forwarder;
  protected boolean active;

  int counter;
  final SshSession owner;

  SocketPortForwarder(SshSession owner, String remoteHost, int remotePort)
      throws IOException {

    this.owner = owner;
    this.active = true;
    this.counter = 0;

    // Port 0 lets the system pick a free port, and the backlog is 50. The parameters below read
    // back the real port, so getLocalPort reports where clients must connect.
    this.serverSocket = new ServerSocket(0, 50, DerKeyLoader.loopbackAddress());
    this.serverSocket.setReuseAddress(true);

    this.parameters = new Parameters(serverSocket.getInetAddress()
        .getHostName(),
        this.serverSocket.getLocalPort(),
        remoteHost,
        remotePort);

    this.forwarder = owner.client.newLocalPortForwarder(
        this.parameters,
        this.serverSocket);

    this.thread = new NamedThread(this::listen, this.toString());
    this.thread.start();

    Logger.info("Started {0}", this);
  }

  protected void listen() {
    // Failures from listen are swallowed and listening restarts while active is true. Once close
    // clears the flag and closes the socket, the loop exits, and the socket is closed here too if
    // it is still open.
    while (this.active) {
      try {
        this.forwarder.listen();
      } catch (IOException e) {
        // Errors are ignored; the loop ends once the forwarder is closed
      }
    }

    try {
      if (!this.serverSocket.isClosed()) {
        this.serverSocket.close();
      }
    } catch (IOException e) {
      Logger.debug(e, "on ServerSocket.close()");
    }

    Logger.info("Stopped listening {0}", this);
  }

  @Override
  public String getRemoteHost() {
    return this.parameters.getRemoteHost();
  }

  @Override
  public int getRemotePort() {
    return this.parameters.getRemotePort();
  }

  @Override
  public String getLocalHost() {
    return this.parameters.getLocalHost();
  }

  @Override
  public int getLocalPort() {
    return this.parameters.getLocalPort();
  }

  @Override
  public boolean isActive() {
    // The forwarder counts as inactive if either the listening thread has ended or close has
    // cleared the flag.
    return this.thread.isAlive() && this.active;
  }

  @Override
  public void close() throws IOException {
    synchronized (SshSession.sessions) {
      // The flag makes a second close a no-op.
      if (this.active) {
        Logger.info("Closing {0}", this);
        owner.forwarders.remove(
            SshSession.forwarderKey(
                this.parameters.getRemoteHost(),
                this.parameters.getRemotePort()));
        this.active = false;
        this.thread.interrupt();
        this.serverSocket.close();
      }
    }
  }

  @Override
  public String toString() {
    // Renders the local endpoint, then the SSH server, then the remote endpoint. For a direct
    // session the middle part is the client's remote address and port; otherwise it is the proxy
    // plus the session's target host and port.
    return String.format("%s[%s:%d -> %s -> %s:%d]",
        this.getClass().getSimpleName(),
        this.parameters.getLocalHost(),
        this.parameters.getLocalPort(),
        (this.owner.proxy.type() == Proxy.Type.DIRECT) ?
            String.format("%s:%d", owner.client.getRemoteAddress(), owner.client.getRemotePort()) :
            String.format("%s -> %s:%d",
                this.owner.proxy, this.owner.remoteHost, this.owner.remotePort),
        this.parameters.getRemoteHost(),
        this.parameters.getRemotePort());
  }

  /**
   * @return A proxy object to prevent modification
   */
  public PortForwarder getView() {
    synchronized (SshSession.sessions) {
      return new ForwarderView(this);
    }
  }
}
