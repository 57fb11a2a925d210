/*
 * Imports saved MongoDB Compass connections as Connection3 objects. getConnections finds JSON
 * files in each Compass edition's per-user Connections folder for the current operating system.
 * parseFiles reads each file as one BSON Document, and buildConnection maps its Compass fields
 * onto a single Connection3. Missing folders and files that fail to read or convert are skipped,
 * so the result holds only the files that converted.
 */
package app.utils.connman;

import java.nio.charset.Charset;
import java.nio.file.Files;
import java.nio.file.NoSuchFileException;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.function.Predicate;
import java.util.stream.Collectors;

import org.apache.commons.lang3.StringUtils;
import org.bson.Document;
import org.pmw.tinylog.Logger;

import app.utils.OperatingSystem;
import t3.utils.ssh.FloatingWindow;

public class CompassConnectionsProvider implements ConnectionSource {

  /**
   * Adds one folder per edition under the user's home: Library/Application
   * Support/<edition>/Connections on macOS, .config/<edition>/Connections on Linux, and
   * AppData/Roaming/<edition>/Connections on any other system.
   */
  protected List<Path> findConfigFiles() {
    final List<Path> paths = new ArrayList<>();
    for (final String compass : new String[] {
        "MongoDB Compass",
        "MongoDB Compass Community",
        "MongoDB Compass Readonly",
        "MongoDB Compass Isolated Edition"
    }) {
      if (OperatingSystem.isMac()) {
        paths.addAll(
            walkJsonFiles(
                System.getProperty("user.home"),
                "Library",
                "Application Support",
                compass,
                "Connections"));
      } else if (OperatingSystem.isLinux()) {
        paths.addAll(
            walkJsonFiles(
                System.getProperty("user.home"), ".config", compass, "Connections"));
      } else {
        paths.addAll(
            walkJsonFiles(
                System.getProperty("user.home"),
                "AppData",
                "Roaming",
                compass,
                "Connections"));
      }
    }
    return paths;
  }

  /**
   * Collects each readable regular .json file below the joined path, including subfolders. A
   * missing folder quietly gives an empty list, and any other exception is logged at info level
   * and also gives an empty list instead of propagating.
   */
  protected List<Path> walkJsonFiles(String first, String... more) {
    try {
      return Files.walk(Paths.get(first, more))
          .filter(
              ((Predicate<Path>) Files::isRegularFile)
                  .and(Files::isReadable)
                  .and((path) -> path.toFile().getName().endsWith(".json")))
          .collect(Collectors.toList());
    } catch (NoSuchFileException noSuchFileException) {
      return Collections.emptyList();
    } catch (Exception ex) {
      Logger.info(ex);
    }
    return Collections.emptyList();
  }

  @Override
  public List<Connection3> getConnections() {
    return parseFiles(findConfigFiles());
  }

  /**
   * Handles each file on its own: its lines are joined with newlines and parsed as one document. A
   * null list gives an empty result, and any exception while reading, parsing or building is
   * logged at debug level and drops only that file.
   */
  public List<Connection3> parseFiles(List<Path> configFiles) {
    final List<Connection3> connections = new ArrayList<>();
    if (configFiles == null) {
      return connections;
    }
    for (final Path path : configFiles) {
      try {
        final Document doc =
            Document.parse(
                String.join("\n", Files.readAllLines(path, Charset.defaultCharset())));
        connections.addAll(buildConnection(doc));
      } catch (Exception ex) {
        Logger.debug(ex);
      }
    }
    return connections;
  }

  @Override
  public String getSourceName() {
    return "MongoDB Compass";
  }

  protected List<Connection3> buildConnection(Map<String, Object> doc) {
    final Connection3 connection = new Connection3();

    final String name = DocumentFields.getString(doc, "name");
    final String host = DocumentFields.getString(doc, "hostname");
    final String port = DocumentFields.getString(doc, "port");
    final Boolean ssl = DocumentFields.getBoolean(doc, "ssl");
    final String login = DocumentFields.getString(doc, "mongodbUsername");
    final String databaseName = DocumentFields.getString(doc, "authSource");
    final String authMechanism = DocumentFields.getString(doc, "authMechanism");

    connection.setName(name.trim());

    connection.setServers(host, port);
    // Marks the connection standalone only when exactly one server was resolved; with more
    // servers, no cluster type is set here.
    if (connection.getServers().size() == 1) {
      connection.setClusterType(ClusterType.STANDALONE);
      connection.setStandaloneServer(connection.getServers().get(0));
    }
    connection.setSslEnabled(ssl);

    connection.setUsername(login);
    connection.setAuthDatabase(databaseName);
    // Any other mechanism string falls back on the login. For example "PLAIN" with login "admin"
    // gives SHA1, and with a blank login gives NONE.
    switch (authMechanism) {
      case "SCRAM-SHA-1":
        connection.setAuthMechanism(AuthMechanism.SHA1);
        break;
      case "SCRAM-SHA-256":
        connection.setAuthMechanism(AuthMechanism.SHA256);
        break;
      case "X.509":
        connection.setAuthMechanism(AuthMechanism.X509);
        break;
      default:
        connection.setAuthMechanism(StringUtils.isBlank(login) ? AuthMechanism.NONE : AuthMechanism.SHA1);
    }

    final String sshHost = DocumentFields.getString(doc, "sshTunnelHostname");
    final String sshPort = DocumentFields.getString(doc, "sshTunnelPort");
    final String sshUsername = DocumentFields.getString(doc, "sshTunnelUsername");
    final String sshMode = DocumentFields.getString(doc, "sshTunnel");

    connection.setSshHost(sshHost);
    connection.setSshPort(sshPort);
    connection.setSshUsername(sshUsername);

    // SSH host, port and username are copied whatever the mode; the mode only decides whether the
    // tunnel is on and which auth type it uses.
    switch (sshMode) {
      case "NONE":
        connection.setSshEnabled(false);
        break;
      case "USER_PASSWORD":
        connection.setSshAuthType(FloatingWindow.PASSWORD);
        connection.setSshEnabled(true);
        break;
      case "USER_IDENTITY_FILE":
        connection.setSshAuthType(FloatingWindow.PRIVATE_KEY);
        connection.setSshEnabled(true);
        break;
      // An unrecognised mode logs a warning and leaves the tunnel off rather than failing the
      // import.
      default:
        Logger.warn("Unsupported authentication mode used" + sshMode);
        connection.setSshEnabled(false);
    }
    
    return Collections.singletonList(connection);
  }

  private static final CompassConnectionsProvider instance = new CompassConnectionsProvider();

  public static CompassConnectionsProvider getInstance() {
    return instance;
  }
}
