/*
 * Keeps one authenticated SSH client per proxy and participant in a static registry and hands out
 * tunnels over it. getSession reuses an open registered session or calls openSession. openSession
 * connects, accepting new host key fingerprints unless known_hosts already lists the host, then
 * authenticates by key or password and wraps the client. A session serves local port forwarders
 * keyed by remote host and port, plus one shared SOCKS proxy tracked by a user list. The sessions
 * map also serves as the lock for registry, forwarder and proxy changes. close drops the client
 * only when nothing is active, unless forced.
 */
package t3.utils.ssh;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.lang.ref.WeakReference;
import java.net.Proxy;
import java.net.SocketTimeoutException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.Timer;
import java.util.function.Function;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import net.schmizz.sshj.DefaultConfig;
import net.schmizz.sshj.SSHClient;
import net.schmizz.sshj.common.DisconnectReason;
import net.schmizz.sshj.common.IOUtils;
import net.schmizz.sshj.transport.TransportException;
import net.schmizz.sshj.transport.verification.OpenSSHKnownHosts;
import net.schmizz.sshj.userauth.UserAuthException;
import net.schmizz.sshj.userauth.keyprovider.KeyFormat;
import net.schmizz.sshj.userauth.keyprovider.KeyProvider;
import net.schmizz.sshj.userauth.keyprovider.KeyProviderUtil;

import org.pmw.tinylog.Logger;

import app.utils.NamedThread;
import app.utils.connman.ConnectionConfig;
import t3.utils.net.ProxySocketFactory;

/**
 * A wrapper object around the SSHClient
 * that implements port forwarding and session tracking.
 */
public class SshSession {
  /**
   * Values are weak references, so a session no longer held elsewhere can be collected. finalize
   * then closes its client, and the entry keeps a cleared reference until getSession replaces it.
   */
  static final Map<String, WeakReference<SshSession>> sessions = new HashMap<>();

  final SSHClient client;
  Proxy proxy;
  String remoteHost;
  int remotePort;
  /**
   * Keyed by forwarderKey of the remote host and port; a forwarder removes its own entry when it
   * is closed.
   */
  final Map<String, SocketPortForwarder> forwarders = new HashMap<>();
  private SocksProxy socksProxy;

  /**
   * Guarded by its own lock. addUser takes it before the sessions lock, so any nested locking must
   * keep that order.
   */
  private final List<Object> users = new ArrayList<>();
  /**
   * Daemon timer, so pending release tasks do not keep the JVM alive.
   */
  private final Timer timer = new Timer(true);

  /**
   * Wraps an already connected and authenticated client.
   */
  private SshSession(ConnectionConfig config, SSHClient client) {
    this.proxy = config.getProxy();

    Participant part = config.getParticipant();
    this.remoteHost = part.getHost();
    this.remotePort = part.getPort();
    this.client = client;

    Logger.debug("SSH: {0} --> NEW", this);
  }

  private static String sessionKey(ConnectionConfig config) {
    Proxy proxy = config.getProxy();
    Participant part = config.getParticipant();
    // The key is the proxy's text followed by the participant's connection key, so the same target
    // reached through different proxies gets separate sessions.
    return proxy.toString() + part.getConnectionKey();
  }

  static String forwarderKey(String host, int port) {
    // For example, host db.local and port 5432 give db.local:5432.
    return String.format("%s:%d", host, port);
  }

  /**
   * Returns a view of the forwarder to the given remote host and port,
   * creating the forwarder if there is no active one.
   */
  public PortForwarder openForwarder(String host, int port) throws SshException {
    try {
      synchronized (sessions) {
        if (!isOpen()) {
          throw new SshException("session is closed");
        }

        String key = forwarderKey(host, port);
        SocketPortForwarder forwarder = forwarders.get(key);
        // An inactive forwarder left in the map is replaced instead of reused.
        if ((forwarder != null) && !forwarder.isActive()) {
          forwarders.remove(key);
          forwarder = null;
        }

        if (forwarder == null) {
          // Construction already binds the socket and starts listening; an IOException here
          // becomes an SshException.
          forwarder = new SocketPortForwarder(this, host, port);
          forwarders.put(key, forwarder);
        }
        return forwarder.getView();
      }
    } catch (IOException e) {
      Logger.debug(e);
      throw new SshException(
          "failed to create tunnel: " + e.getMessage(), e);
    }
  }

  private SocksProxy ensureSocksProxy() throws SshException {
    try {
      synchronized (sessions) {
        if (!isOpen()) {
          throw new SshException("session is closed");
        }

        // A closed proxy is discarded, so a fresh one is created and served on its own thread
        // below.
        if ((socksProxy != null) && socksProxy.isClosed()) {
          socksProxy = null;
        }

        if (socksProxy == null) {
          socksProxy = new SocksProxy(client);
          new NamedThread(() -> {
            try {
              // Any IOException from serve is only logged, after which the thread ends.
              socksProxy.serve();
            } catch (IOException e) {
              Logger.error(e);
            }
          }, this.toString()).start();
        }

        return socksProxy;
      }
    } catch (IOException e) {
      Logger.debug(e);
      throw new SshException(
          "failed to create tunnel: " + e.getMessage(), e);
    }
  }

  public SocksProxy addUser(Object user) throws SshException {
    synchronized (users) {
      this.users.add(user);
      return ensureSocksProxy();
    }
  }

  public void removeUser(Object user) {
    synchronized (users) {
      this.users.remove(user);
      // Closing is deferred to a task scheduled 5000 ms later on the daemon timer rather than done
      // here.
      timer.schedule(new SocksProxyReleaseTask(this), 5000);
    }
  }

  final void releaseSocksProxyIfUnused() {
    synchronized (users) {
      // Only an empty user list closes the proxy; the reference is cleared even if closing throws.
      if (users.isEmpty()) {
        Logger.debug("Closing unused SocksProxy");
        if (socksProxy != null) {
          try {
            socksProxy.close();
          } catch (IOException e) {
            Logger.warn(e, "Could not destroy unused SocksProxy");
          }
        }
        socksProxy = null;
      } else {
        Logger.debug("SocksProxy still in use");
      }
    }
  }

  public boolean isOpen() {
    // Both must hold; a connected but unauthenticated client counts as closed.
    return client.isConnected() && client.isAuthenticated();
  }

  public void close() {
    close(false);
  }

  /**
   * Close the SSH session.
   * 
   * @param force set to true if you want to close the session no matter what.
   */
  public void close(boolean force) {
    Logger.info("SSH: {0} --> CLOSE", this);
    synchronized (sessions) {
      if (force) {
        Logger.info("Forcefully closing {0}", this);
        // Iterates over a copy because each forwarder's close removes its own entry from
        // forwarders.
        new HashMap<>(forwarders).forEach((key, ff) -> {
          try {
            ff.close();
          } catch (IOException e) {
            // Don't care
          }
        });
        
        if (socksProxy != null) {
          try {
            socksProxy.close();
          } catch (IOException e) {
            // Don't care
          }
        }
        
        forwarders.clear();
        closeClient(client);
      } else {
        // Without force, the client is closed only if no forwarder is active and the SOCKS proxy
        // is absent or closed. A single active tunnel keeps the whole session open.
        boolean close = forwarders.values().stream().noneMatch(SocketPortForwarder::isActive)
            && (socksProxy == null || socksProxy.isClosed());
        if (close) {
          closeClient(client);
        } else {
          Logger.warn("Open forwarders still exist, session {0} will remain open", this);
        }
      }
    }
  }

  @Override
  public String toString() {
    return String.format("SSH Session[%s] -> %s",
        (this.proxy.type() == Proxy.Type.DIRECT) ?
            String.format("%s:%d", client.getRemoteAddress(), client.getRemotePort()) :
            String.format("%s -> %s:%d",
                this.proxy, this.remoteHost, this.remotePort),
        forwarders.keySet());
  }

  @Override
  protected void finalize() throws Throwable {
    try {
      Logger.debug("SSH: DEALLOCATING {0}", this);
      // Runs when the collector reclaims a session that is no longer referenced, closing its
      // client.
      closeClient(client);
    } finally {
      super.finalize();
    }
  }

  protected static void closeClient(SSHClient client) {
    try {
      if (client != null) {
        client.close();
      }
    } catch (IOException e) {
      Logger.warn(e);
    }
  }

  /**
   * Fingerprints accepted during connect, shared by all later connections in this JVM and never
   * removed.
   */
  private static Set<String> trustedFingerprints = new HashSet<>();

  public static final int TIMEOUT_MS = 30_000;
  public static final int CONNECT_TIMEOUT_MS = 30_000;
  /**
   * Finds the first colon-separated run of hex pairs in the exception text, for example ab:cd:ef
   * in "fingerprint ab:cd:ef".
   */
  private static final Pattern FINGERPRINT_PATTERN = Pattern
      .compile(".*?(?<fingerprint>[a-fA-F0-9]{2}(:[a-fA-F0-9]{2})+).*?");

  protected static SSHClient connect(Proxy proxy, Participant part)
      throws IOException, SshException {
    DefaultConfig config = new DefaultConfig();
    SSHClient client = new SSHClient(config);
    // Every connection goes through the configured proxy via this socket factory.
    client.setSocketFactory(new ProxySocketFactory(proxy));
    try {
      // A missing or unreadable known_hosts file is only logged; verification then rests on the
      // fingerprints added below.
      client.loadKnownHosts();
    } catch (IOException | IllegalArgumentException e) {
      Logger.warn(e, "Failed to load known_hosts file");
    }

    client.setTimeout(TIMEOUT_MS);
    client.setConnectTimeout(CONNECT_TIMEOUT_MS);

    try {
      for (String fp : trustedFingerprints) {
        client.addHostKeyVerifier(fp);
      }
      client.connect(part.getHost(), part.getPort());
      return client;
    } catch (TransportException e) {
      // Only an unverifiable host key is handled here; other transport failures propagate to
      // openSession.
      if (e
          .getDisconnectReason()
          .equals(DisconnectReason.HOST_KEY_NOT_VERIFIABLE)) {
        Matcher matcher = FINGERPRINT_PATTERN.matcher(e.getMessage());
        String fingerprint = matcher.find() ?
            matcher.group("fingerprint") : "";

        Logger.warn(e,
            "HOST_KEY_NOT_VERIFIABLE: trusting fingerprint {0}", fingerprint);

        // Three cases refuse the key: no fingerprint found; a fingerprint already trusted that
        // still failed, which would otherwise recurse forever; and a host already listed in
        // known_hosts.
        if (fingerprint.isEmpty()) {
          Logger.error(e, "Failed to capture fingerprint");
          throw new SshException(
              "failed to extract server's fingerprint from the response: "
                  + e.getMessage(),
              e);
        } else if (trustedFingerprints.contains(fingerprint)) {
          Logger.error(e, "Unexpected fingerprint error");
          throw new SshException("unexpected fingerprint error: " + e
              .getMessage(), e);
        } else if (knownHostsListHost(part)) {
          // known_hosts holds another key for this host: the key changed, so it is not trusted
          throw new SshException(
              "server host key does not match known_hosts, fingerprint: "
                  + fingerprint, e);
        }
        // Otherwise the fingerprint is trusted and connect runs again with a new client, whose
        // verifier list now includes it.
        trustedFingerprints.add(fingerprint);

        return connect(proxy, part);
      } else {
        throw e;
      }
    }
  }

  private static boolean knownHostsListHost(Participant part) throws IOException {
    // No detectable SSH directory counts as not listed; a non-empty algorithm list means the host
    // has an entry.
    File sshDir = OpenSSHKnownHosts.detectSSHDir();
    return sshDir != null && !new OpenSSHKnownHosts(new File(sshDir, "known_hosts"))
        .findExistingAlgorithms(part.getHost(), part.getPort()).isEmpty();
  }

  protected static SshSession openSession(ConnectionConfig config)
      throws SshException {
    Proxy proxy = config.getProxy();
    Participant part = config.getParticipant();
    // A disabled tunnel yields null, which getSession reports as an error.
    if (!part.isTunnelEnabled()) {
      return null;
    }

    SSHClient client = null;
    // Every failure below is mapped to an SshException with a prefix naming its kind. The narrower
    // sshj and socket exceptions are caught ahead of IOException, which they extend.
    try {
      client = connect(proxy, part);

      switch (part.getAuthMode()) {
      case PRIVATE_KEY:
        File keyFile = new File(part.getPrivateKeyPath());
        KeyFormat keyType = KeyProviderUtil.detectKeyFileFormat(keyFile);
        KeyProvider keys = null;
        // Formats sshj recognises load from the path. Unknown files are read whole and handed to
        // DerKeyLoader, which tries PEM wrapping.
        if (KeyFormat.Unknown.equals(keyType)) {
          // The passphrase lambda passes a copy, or an empty array for null chars, because
          // DerKeyLoader blanks the array it receives.
          keys = DerKeyLoader.loadDerKey(client,
              IOUtils.readFully(new FileInputStream(keyFile))
                  .toByteArray(),
              part.isUsePrivateKeyPassword() ?
                  (char[]) part
                      .getPrivateKeyPassphrase()
                      .withChars((Function<char[], char[]>) cs -> cs != null ? cs
                          .clone() : new char[0]) :
                  null);

          if (keys == null) {
            throw new SshException("unknown SSH private key file format. Check data and/or password");
          }
        } else {
          keys = client.loadKeys(part.getPrivateKeyPath(),
              part.isUsePrivateKeyPassword() ?
                  (char[]) part
                      .getPrivateKeyPassphrase()
                      .withChars((Function<char[], char[]>) cs -> cs != null ? cs
                          .clone() : new char[0]) :
                  null);
        }
        // Forcing the parse here makes a bad key or passphrase fail before authentication is
        // attempted.
        keys.getPrivate(); // Force loading of the key
        client.authPublickey(part.getUsername(), keys);
        break;
      case PASSWORD:
        client.authPassword(part.getUsername(), (char[]) part
            .getPassword()
            .withChars((Function<char[], char[]>) cs -> cs != null ? cs
                .clone() : new char[0]));
        break;
      }
    } catch (UserAuthException e) {
      Logger.debug(e, "Authentication failed");
      throw new SshException("authentication failed: " + e.getMessage(), e);
    } catch (TransportException e) {
      Logger.debug(e);
      throw new SshException("transport error: " + e.getMessage(), e);
    } catch (SocketTimeoutException e) {
      Logger.debug(e, "SSH. Timeout");
      throw new SshException("timed out: " + e.getMessage(), e);
    } catch (IOException e) {
      Logger.debug(e);
      throw new SshException("I/O error: " + e.getMessage(), e);
    } catch (SshException d) {
      Logger.debug(d);
      throw d;
    } catch (Exception e) {
      Logger.error(e, "unexpected error");
      throw new SshException(
          "unexpected error: " + e.getMessage(), e);
    } finally {
      // On any failure the client is closed here. That includes an auth mode matching neither
      // case, which leaves the client unauthenticated and then reaches the throw below.
      if ((client == null) || !client.isConnected() || !client
          .isAuthenticated()) {
        Logger.debug("Due to some error, the SSH tunnel creation did not work, force close");
        closeClient(client);
      }
    }

    if (client.isConnected() && client.isAuthenticated()) {
      return new SshSession(config, client);
    }

    Logger.warn("Authentication has failed");
    throw new SshException("authentication failed");
  }

  public static void closeSession(ConnectionConfig config) {
    // A null config is ignored.
    if (config == null) {
      return;
    }
    synchronized (sessions) {
      String key = sessionKey(config);
      WeakReference ref = sessions.get(key);
      if (ref != null) {
        SshSession session = (SshSession) ref.get();
        if (session != null) {
          // This is a non-forced close, so a session with active tunnels stays open and its
          // registry entry is left in place.
          session.close();
        }
      }
    }
  }

  public static SshSession getSession(ConnectionConfig config)
      throws SshException {
    synchronized (sessions) {
      String key = sessionKey(config);
      if (sessions.containsKey(key)) {
        WeakReference ref =
            sessions.get(key);
        SshSession session = (SshSession) ref.get();
        // A live, open session is reused. Otherwise its entry is dropped, and any surviving
        // session is force-closed along with its forwarders and proxy before a new one is opened.
        if ((session != null) && session.isOpen()) {
          return session;
        }
        sessions.remove(key);
        if (session != null) {
          session.close(true);
        }
      }

      // Opening happens while the sessions lock is held, so other calls that take that lock wait
      // while the session connects and authenticates.
      SshSession session = openSession(config);
      if (session == null) {
        throw new SshException(
            "unexpected error, failed to open session");
      }

      sessions.put(key, new WeakReference<>(session));
      return session;
    }
  }

  /**
   * Shared placeholder instance; it reports inactive and its getters throw.
   */
  public static final PortForwarder NULL_FORWARDER = new NullPortForwarder();
}
