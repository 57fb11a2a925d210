/*
 * Brings a connection record read from an older file format up to the current layout by applying a
 * chain of version-gated migration steps to one Connection3 instance. Upgrade first lets the base
 * class run its own steps, then checks fileVersion against rising thresholds. Every step whose
 * threshold is above the file's version runs, in source order, so later steps see what earlier
 * ones wrote. The protected legacy fields are inputs that only the early steps read, and
 * getOptions hands back the migrated object.
 */
package app.utils.connman;

import com.mongodb.connection.ClusterConnectionMode;

import java.util.ArrayList;
import java.util.Arrays;

import org.pmw.tinylog.Logger;

import app.utils.AppInfo;
import t3.utils.connman.model.ServerDescription;
import t3.utils.connman.model.ServerEntry;
import t3.utils.connman.net.TlsProtocol;
import t3.utils.ssl.RootCertSource;
import t3.utils.store.AppSettings;

/**
 * Upgrades connection options read from older versions of the connection file format.
 */
public class LegacyConnectionUpgrade extends FileVersionedConfig {
  /**
   * The single object that every upgrade step changes and that getOptions returns, so the callers
   * of getOptions see the state after upgrade.
   */
  private final Connection3 connectionOptions = new Connection3();
  protected boolean legacySha1 = false;
  protected ClusterConnectionMode clusterMode = ClusterConnectionMode.SINGLE;
  protected ReadPreference primaryReadPreference = null;
  protected ReadPreference secondaryReadPreference = null;
  protected Boolean readPreferenceEnabled = null;
  protected String[] hostList = null;
  protected Boolean multiMode = null;
  protected String host = null;
  protected String port = null;
  protected String hostname = null;
  protected Integer portNumber = null;
  protected ServerEntry[] servers = null;
  final ConnectionFileOwner fileOwner;

  public LegacyConnectionUpgrade(ConnectionFileOwner fileOwner, String version) {
    super(fileOwner, version);
    this.fileOwner = fileOwner;
  }

  @Override
  public ConnectionConfig getOptions() {
    return connectionOptions;
  }

  @Override
  public void upgrade() {
    // Runs before any step here, so the base class's upgrade has run before any fileVersion check
    // below.
    super.upgrade();

    // Upgrade legacy properties
    if ((6 == fileVersion || 7 == fileVersion) && (null != hostList)) {
      // This local list shadows the servers field, which is why the result is stored through
      // this.servers.
      final ArrayList<ServerEntry> servers = new ArrayList<>();
      for (String entry : hostList) {
        try {
          servers.add(new ServerEntry(entry));
        } catch (Exception ex) {
          Logger.error(ex);
        }
      }

      this.servers = servers
          .toArray(new ServerEntry[servers.size()]);
    }

    // A null multiMode is left as SINGLE; only an explicit true switches to MULTIPLE.
    if ((fileVersion < 9) && (null != multiMode) && multiMode) {
      clusterMode = ClusterConnectionMode.MULTIPLE;
    }

    if ((fileVersion < 11) && legacySha1) {
      connectionOptions.authMechanism = AuthMechanism.SHA1;
    }

    // X.509 authentication always enables SSL
    if (fileVersion < 13) {
      // Any CA file on record forces FROM_FILE, which the next check may then demote to DEFAULT
      // when compliance mode disallows key management.
      if (!connectionOptions.getCaFiles().isEmpty()) {
        connectionOptions.certSource = RootCertSource.FROM_FILE;
      }
      if (RootCertSource.FROM_FILE.equals(connectionOptions.certSource) &&
          !AppInfo.getComplianceMode().isKeyManagementAllowed()) {
        connectionOptions.certSource = RootCertSource.DEFAULT;
      }
      // X.509 records from before version 13 get SSL turned on.
      if (AuthMechanism.X509.equals(connectionOptions.authMechanism)) {
        connectionOptions.sslEnabled = true;
      }
    }

    // Update to the new connection data structures
    if (fileVersion < 14) {
      // For version 10 with multiMode true, readPreferenceEnabled true and servers set, the host
      // configs come from servers. With servers null and hostname set, one seed host is added
      // instead, on port 27017 when portNumber is null.
      switch (clusterMode) {
        case MULTIPLE:
          if ((null != readPreferenceEnabled) && readPreferenceEnabled && (null != servers)) {
            connectionOptions.setHostConfigs(new ArrayList<>(Arrays.asList(servers)));
          } else if (null != hostname) {
            connectionOptions.addSeedHost(hostname, (null == portNumber) ? 27017 : portNumber);
          }
          break;

        case SINGLE:
          connectionOptions.setHostAndPort(host, port);
          break;

        default:
          // No action.
      }

      // An enabled flag with a primary preference wins; a false flag with a secondary preference
      // comes next. A null flag, or a missing matching preference, falls back to DEFAULT.
      if ((null != readPreferenceEnabled) && readPreferenceEnabled && (null != primaryReadPreference)) {
        connectionOptions.setReadPreference(primaryReadPreference);
      } else if ((null != readPreferenceEnabled) && !readPreferenceEnabled
          && (null != secondaryReadPreference)) {
        connectionOptions.setReadPreference(secondaryReadPreference);
      } else {
        connectionOptions.setReadPreference(ReadPreference.DEFAULT);
      }
    }

    // Older files take the connect timeout from the current app-wide setting.
    if (fileVersion < 24) {
      connectionOptions.setConnectTimeout(AppSettings.getInstance().getConnectionTimeout());
    }

    // Forcing STANDARD here means files older than 25 never reach the SRV branch of the version 28
    // step.
    if (fileVersion < 25) {
      connectionOptions.uriScheme = UriScheme.STANDARD;
    }

    // SRV records become DNS seed lists. Their replica set name and read preference are moved into
    // the saved fields and cleared.
    if (fileVersion < 28) {
      if (connectionOptions.uriScheme == UriScheme.SRV) {
        connectionOptions.clusterType = ClusterType.DNS_SEEDLIST;

        connectionOptions.savedReplicaSetName = connectionOptions.replicaSetName;
        connectionOptions.replicaSetName = "";

        connectionOptions.savedSrvReadPreference = connectionOptions.readPreference;
        connectionOptions.readPreference = ReadPreference.DEFAULT;
      } else if (!connectionOptions.replicaSetName.isEmpty()) {
        // A non-empty replica set name takes precedence over the host count.
        connectionOptions.clusterType = ClusterType.REPLICA_SET;
      } else if (connectionOptions.getHosts().size() == 1) {
        // Exactly one host makes a standalone cluster, with that host added through addHost before
        // normalize.
        connectionOptions.clusterType = ClusterType.STANDALONE;
        connectionOptions.addHost(connectionOptions.getHosts().get(0));
        connectionOptions.normalize();
      } else {
        // Zero hosts or two or more end up here: the hosts become mongos hosts, and the read
        // preference is saved and reset to DEFAULT.
        connectionOptions.clusterType = ClusterType.SHARDED_CLUSTER;
        connectionOptions.setMongosHosts(connectionOptions.getHosts());
        connectionOptions.normalize();

        connectionOptions.savedShardReadPreference = connectionOptions.readPreference;
        connectionOptions.readPreference = ReadPreference.DEFAULT;
      }
    }

    if (fileVersion < 30) {
      // Only SSL-enabled records with no protocol get TLS; an existing protocol is kept.
      if (connectionOptions.sslEnabled && connectionOptions.tlsProtocol == null) {
        connectionOptions.tlsProtocol = TlsProtocol.TLS;
      }
    }

    if (fileVersion < 38) {
      if (connectionOptions.getSocketTimeout() == 0) {
        connectionOptions.setSocketTimeout(Connection3.defaultSocketTimeout());
      }
    } else if (fileVersion < 39) {
      // Files older than 38 replace a zero socket timeout with the default. A version 38 file
      // instead replaces exactly 10000, because of the else-if.
      if (connectionOptions.getSocketTimeout() == 10000) {
        connectionOptions.setSocketTimeout(Connection3.defaultSocketTimeout());
      }
    }

    // Runs for every version, so the compatibility flag always matches the version info after
    // upgrade.
    connectionOptions.setCompatibilityMode(
        connectionOptions.getVersionInfo().isCompatibilityMode());
  }
}
