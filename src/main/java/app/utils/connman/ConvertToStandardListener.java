/*
 * Handles the tester's convert checkbox. Unticking it only refreshes the tester. Ticking it runs
 * the connection's convert, whose callback, on success, stores a copy of the connection as a
 * standard-scheme replica set with the hosts from the result.
 */
package app.utils.connman;

import com.google.common.base.Strings;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

import t3.utils.connman.hosts.ServerConfig;
import t3.utils.gui.dialogs.MessageDialogs;

class ConvertToStandardListener extends SelectionAdapter {
    final ConnectionTester owner;
    final Connection3 connection;

    ConvertToStandardListener(ConnectionTester connectionTester, Connection3 connection) {
        owner = connectionTester;
        this.connection = connection;
    }

    @Override
    public void widgetSelected(SelectionEvent event) {
        // Unticking skips conversion and only refreshes the tester state.
        if (!owner.convertCheckbox.getSelection()) {
            owner.updateState();
            return;
        }

        final Connection3 finalConnection = this.connection;
        this.connection.convert(owner.getShell(), (AbstractConnectionFinder) owner.finder, (r) -> {
            // The checkbox mirrors the outcome, so a failed conversion unticks it, and updateState
            // is not called on failure.
            owner.convertCheckbox.setSelection(r.isSuccess());
            if (r.isSuccess()) {
                // let's check if we are serverless
                List<ServerConfig> hosts = r.getSettings().getHosts();
                boolean noReplicaSetName = Strings.isNullOrEmpty(r.getSettings().getReplicaSet());
                boolean isSrv = r.getSettings().isSrv();
                boolean noHosts = hosts.isEmpty();
                // SRV with no replica set name and no hosts is rejected; the checkbox is unticked
                // and disabled, and no converted connection is stored.
                if (isSrv && noReplicaSetName && noHosts) {
                    MessageDialogs.showMessage(owner.getShell(), "Serverless Connection", "This URI is a serverless connection (load balanced) and cannot currently be converted into standard format.");
                    // there are no hosts for a load balanced cluster
                    owner.convertCheckbox.setSelection(false);
                    owner.convertCheckbox.setEnabled(false);
                    return;
                }
                // assign the converted connection
                owner.convertedConnection = new Connection3(finalConnection);
                // start by setting the default type to replicaset
                owner.convertedConnection.setClusterType(ClusterType.REPLICA_SET);
                owner.convertedConnection.setUriScheme(UriScheme.STANDARD);
                List<ConnectionConfig> connectionConfigList = new ArrayList<>();
                // Each resolved host becomes one host and port entry, so two hosts give a
                // two-element array.
                for (ServerConfig dsd : hosts) {
                    ConnectionConfig connectionConfig = new ConnectionConfig(dsd.getHostName(), dsd.getPort());
                    connectionConfigList.add(connectionConfig);
                }
                ConnectionConfig[] connectionConfigs = new ConnectionConfig[connectionConfigList.size()];
                connectionConfigList.toArray(connectionConfigs);
                owner.convertedConnection.setHosts(connectionConfigs);
                owner.updateState();
            }
        });
    }
}
