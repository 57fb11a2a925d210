/*
 * Adapts a data masking tab to the export name and validation interface. The name comes from the
 * tab's config and the connection name from the config's source connection id. Validation and
 * read-only state are based on the connection currently selected in the tab.
 */
package app.eldanex.gui.datamasking.datamaskinggui.datamaskingtab;

import java.util.UUID;

import app.utils.AppFeature;
import app.utils.AppInfo;
import app.utils.connman.Connection2;
import app.utils.connman.Connection3;
import app.utils.connman.ConnectionManager2;
import t3.utils.export.ExportNameProvider;

class MaskingJobSource implements ExportNameProvider {

    final JobSourceContext context;
    final DataMaskingTaskEntry source;

    MaskingJobSource(DataMaskingTaskEntry entry, JobSourceContext iptDataTree) {
        this.source = entry;
        this.context = iptDataTree;
    }

    @Override
    public String getSourceName() {
        return source.tab.config.getName();
    }

    @Override
    public String getConnectionName() {
        final UUID uuid = source.tab.config.getSourceConnectionId();
        // A config without a source connection id has no connection name. A connection id the
        // manager no longer knows also yields null.
        if (uuid == null) { return null; }
        final Connection3 connection = ConnectionManager2.getInstance().getConnection(uuid);
        return connection != null ? connection.getName() : null;
    }

    @Override
    public String getValidationError() {
        final Connection2 connection = source.tab.getSourceConnection();
        if (connection == null || ConnectionManager2.getInstance
                ().getConnection(connection.getId()) == null) {
            // When the selected connection no longer exists in the manager, validation also clears
            // it from the tab. The user is then asked to select one again.
            if (connection != null) {
                source.tab.setSourceConnection(null);
            }
            return "Select source connection";
        }
        return null;
    }

    @Override
    public boolean isReadOnly() {
        final Connection2 connection = source.tab.getSourceConnection();
        if (connection == null || ConnectionManager2.getInstance
                ().getConnection(connection.getId()) == null) {
            // A missing or deleted connection counts as writable. The lock is read only when the
            // READ_ONLY_LOCK feature is enabled.
            return false;
        }
        if (AppInfo.hasFeature(AppFeature.READ_ONLY_LOCK)) {
            return connection.getConnectionInfo().isReadOnlyLocked();
        }
        return false;
    }
}
