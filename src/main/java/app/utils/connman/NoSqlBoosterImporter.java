/*
 * Reads NoSQLBooster's JSON settings map and turns it into one Connection3. Host and port come
 * from the first URI host; SSL, auth, SSH and CA settings are looked up by key path. The base
 * MapConfigImporter supplies the lookups and calls buildConnections, and getConfigFiles names the
 * candidate app.json locations. The class is a singleton with a private constructor, reached
 * through getInstance.
 */
package app.utils.connman;

import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang3.StringUtils;

import app.utils.OperatingSystem;
import app.utils.TextUtils;
import t3.utils.connman.model.ServerDescription;
import t3.utils.ssh.FloatingWindow;
import t3.utils.ssl.RootCertSource;

public class NoSqlBoosterImporter extends MapConfigImporter {
  /**
   * Created eagerly when the class loads and returned by every getInstance call.
   */
  private static NoSqlBoosterImporter INSTANCE = new NoSqlBoosterImporter();

  @Override
  public String getDisplayName() {
    return "NoSQLBooster";
  }

  @Override
  protected List<Connection3> buildConnections(Map map) {
    // Each settings map yields exactly one connection, returned as a one-element list.
    Connection3 conn = new Connection3();
    conn.setName(getString(map, "name").trim());
    conn.setHostAndPort(getString(map, "uri", "hosts", 0, "host"),
        getString(map, "uri", "hosts", 0, "port"));

    // Only a single parsed host marks the connection standalone, and that host is added through
    // addHost. Otherwise the cluster type keeps whatever Connection3 starts with.
    if (conn.getHosts().size() == 1) {
      conn.setClusterType(ClusterType.STANDALONE);
      conn.addHost(conn.getHosts().get(0));
    }

    conn.setSsl(getBoolean(map, "uri", "options", "ssl"));
    conn.setAuthSource(getString(map, "uri", "options", "authSource"));
    conn.setUsername(getString(map, "uri", "username"));
    conn.setPassword(getStringOrEmpty(map, "uri", "password").toCharArray(), true);
    final String authMechanism = getString(map, "uri", "options", "authMechanism");
    final String caPath = getString(map, "certRelated", "sslCAPath");
    final boolean sslInvalidHostNameAllowed = getBoolean(map, "certRelated", "sslAllowInvalidHostnames");

    final String sshHost = getString(map, "ssh", "server");
    final String sshPort = getString(map, "ssh", "port");
    final String sshUsername = getString(map, "ssh", "username");
    final String sshPassword = getStringOrEmpty(map, "ssh", "password");
    final String sshKeyPath = getString(map, "ssh", "keyPath");
    final String sshPassphrase = getStringOrEmpty(map, "ssh", "passphrase");

    // SSH counts as enabled when any SSH field besides the port is non-empty. For example, a key
    // path alone enables it, while the host stays empty.
    boolean sshEnabled = !sshHost.isEmpty() || !sshUsername.isEmpty() || !sshPassword.isEmpty()
        || !sshKeyPath.isEmpty() || !sshPassphrase.isEmpty();
    conn.setSshEnabled(sshEnabled);

    if (sshEnabled) {
      conn.setSshHost(sshHost);
      conn.setSshPort(sshPort);
      conn.setSshUsername(sshUsername);
      if (!sshPassword.isEmpty()) {
        conn.setSshPassword(sshPassword.toCharArray(), true);
      }
      // A non-empty passphrase marks the key as protected; otherwise the flag is set false
      // explicitly.
      if (!sshPassphrase.isEmpty()) {
        conn.setSshPassphrase(sshPassphrase.toCharArray(), true);
        conn.setSshKeyProtected(true);
      } else {
        conn.setSshKeyProtected(false);
      }
      // The auth type follows the key path: no path means password auth, any path means
      // private-key auth with that path stored.
      if (sshKeyPath.isEmpty()) {
        conn.setSshAuthType(FloatingWindow.PASSWORD);
      } else {
        conn.setSshAuthType(FloatingWindow.PRIVATE_KEY);
        conn.setSshKeyPath(sshKeyPath);
      }
    }

    // The mechanism names are matched exactly, including case. Only X.509 also reads a client
    // certificate path.
    switch (authMechanism) {
      case "SCRAM-SHA-1":
        conn.setAuthMechanism(AuthMechanism.SHA1);
        break;
      case "SCRAM-SHA-256":
        conn.setAuthMechanism(AuthMechanism.SHA256);
        break;
      case "MONGODB-X509":
        conn.setAuthMechanism(AuthMechanism.X509);
        conn.setSslCertPath(getString(map, "certRelated", "sslCertPath"));
        break;
      default:
        // Unknown or missing mechanisms become NONE when the username is blank, and SHA1
        // otherwise.
        conn.setAuthMechanism(StringUtils.isBlank(conn.getUsername()) ? AuthMechanism.NONE : AuthMechanism.SHA1);
        break;
    }

    // A blank CA path keeps the default root certificates; any non-blank path switches to reading
    // CAs from that file.
    conn.setCertSource(StringUtils.isBlank(caPath) ? RootCertSource.DEFAULT : RootCertSource.FROM_FILE);
    conn.setCaPath(caPath);
    conn.setAllowInvalidHostnames(sslInvalidHostNameAllowed);

    return Arrays.asList(conn);
  }

  protected List<Path> defaultConfigPaths() {
    List<Path> paths = new ArrayList<>();
    // The older MongoBooster location comes first, then one platform-specific NoSQLBooster
    // location, so two paths are always returned.
    paths.add(Paths.get(System.getProperty("user.home"), ".config", "MongoBooster", "app.json"));

    if (OperatingSystem.isMac()) {
      paths.add(Paths.get(System.getProperty("user.home"), "Library", "Application Support", "NoSQLBooster for MongoDB", "app.json"));
    } else if (OperatingSystem.isWindows()) {
      paths.add(Paths.get(System.getProperty("user.home"), "AppData", "Roaming", "NoSQLBooster for MongoDB", "app.json"));
    } else {
      paths.add(Paths.get(System.getProperty("user.home"), ".config", "NoSQLBooster for MongoDB", "app.json"));
    }
    return paths;
  }

  /**
   * Hands the value found under the given keys to {@link TextUtils#logIfPresent} and returns an empty String in its
   * place.
   *
   * @param container Map or list that contains the provided keys
   * @param keys the keys or indexes leading to the value
   * @return an empty String
   */
  protected String getStringOrEmpty(Object container, Object... keys) {
    // Whatever is found is passed only to logIfPresent and never returned, so callers get "" even
    // when the key holds a value.
    TextUtils.logIfPresent(lookupValue(container, keys));
    return "";
  }

  /**
   * @return the singleton NoSqlBoosterImporter
   */
  public static NoSqlBoosterImporter getInstance() {
    return INSTANCE;
  }

  private NoSqlBoosterImporter() {}

  @Override
  protected Iterable<Path> getConfigFiles() {
    // The config file list is rebuilt on each call from the user.home property and the detected
    // operating system.
    return defaultConfigPaths();
  }
}
