/*
 * Connection tree used by AssignCredentialDialog: it builds its model from the given connection
 * context and maps each connection root to the saved connection that the ConnectionManager2
 * resolver returns for it.
 */
package t3.eldanex.gui.ssh;

import org.eclipse.swt.widgets.Composite;

import app.resource.ConnectionContext;
import app.explorer.tree.ConnectionRoot;
import app.explorer.tree.ModelBase;
import app.utils.connman.Connection3;
import app.utils.connman.ConnectionConfig;
import app.utils.connman.ConnectionManager2;
import app.utils.connman.ConnectionTreeView;
import app.utils.connman.ConnectionTreeViewerModel;

class ConnectionPicker extends ConnectionTreeView
{
    final AssignCredentialDialog owner;

    ConnectionPicker(
            AssignCredentialDialog owner,
            Composite parent,
            boolean bSingleSelect,
            ConnectionContext context,
            boolean isDefaultNode)
    {
        super(parent, bSingleSelect, context, isDefaultNode);
        this.owner = owner;
        // The columns exist now: the model lists the saved connections, shown expanded.
        reload();
        viewer.expandAll();
    }

    @Override
    protected ModelBase createModel(ConnectionContext context)
    {
        return new ConnectionTreeViewerModel(viewer, null, context);
    }

    /**
     * Looks the root up through the ConnectionManager2 singleton's resolver; resolveNode delegates
     * here and returns the Connection3 as its ConnectionConfig.
     */
    public Connection3 findConnection(ConnectionRoot connectionRoot)
    {
        ConnectionManager2 connectionManager = ConnectionManager2.getInstance();
        return connectionManager.getResolver().resolve(connectionRoot);
    }

    @Override
    public ConnectionConfig resolveNode(ConnectionRoot values)
    {
        return findConnection(values);
    }
}
