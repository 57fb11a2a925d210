/*
 * Labels host entries with the host name and adds a mongos marker or a description tag; anything
 * else gets "<invalid entry>".
 */
package app.utils.connman;

import org.eclipse.jface.viewers.LabelProvider;
import org.pmw.tinylog.Logger;

import t3.utils.connman.hosts.MongosConfig;
import t3.utils.connman.hosts.ServerConfig;

class ServerHostLabelProvider extends LabelProvider {
    final ConnectionSettingsPanel owner;

    ServerHostLabelProvider(ConnectionSettingsPanel authenticationPanel) {
        this.owner = authenticationPanel;
    }

    @Override
    public String getText(Object element) {
        // instanceof already rejects null; the null check keeps the else branch from logging a
        // null element.
        if (null != element && element instanceof ConnectionConfig server) {
            StringBuilder sb = new StringBuilder(server.getHost());
            // The mongos check comes first, so it takes precedence over the ServerConfig branch.
            if (server instanceof MongosConfig) {
                sb.append(" (mongos)");
            } else if (server instanceof ServerConfig dbServer) {
                String description = dbServer.getServerDescription().tag;
                // For example, host "db1" with tag "primary" gives "db1 - primary"; an empty tag
                // adds nothing.
                if (!description.isEmpty()) {
                    sb.append(" - ").append(description);
                }
            }
            return sb.toString().strip();
        } else if (null != element){
            Logger.error("Expected DBServerDescription but received {0}", element.getClass());
        }
        return "<invalid entry>";
    }
}
