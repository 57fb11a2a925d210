/*
 * A connection row for a shared connection that substitutes empty settings wherever the loaded
 * settings are null, and gives a read of those settings that never waits. It also shows the
 * keyboard shortcut bound to the row's key and sends visitors to their SharedConnectionNode
 * overload.
 */
package app.explorer.tree;

import java.util.Objects;
import java.util.concurrent.CompletableFuture;

import sharing.invitations.FolderResource;
import app.utils.connman.Connection3;
import t3.utils.shortcut.ActionId;

// I.. Shared Connection node
public class SharedConnectionNode extends ConnectionRow implements Visitable {
    public SharedConnectionNode(FolderResource resource, TreeNode parent) {
        super(resource, parent);
    }

    public SharedConnectionNode(String name, TreeNode parent) {
        super(name, parent);
    }

    @Override
    public CompletableFuture<Connection3> getConnectionAsync() {
        // A null result becomes a new empty Connection3, so this future completes normally with a
        // non-null value.
        return super.getConnectionAsync().thenApply(c -> Objects.requireNonNullElseGet((Connection3) c, Connection3::new));
    }

    /** The settings of the shared connection once loaded (they load in the background); empty settings until then. */
    public Connection3 getDetails() {
        final CompletableFuture<Connection3> future = getConnectionAsync();
        // Joins only when the future has already finished normally, so the caller never waits;
        // while loading or after a failure it returns new empty settings.
        return future.isDone() && !future.isCompletedExceptionally() ? future.join() : new Connection3();
    }

    @Override
    public String getShortcut() {
        ActionId actionId = Connection3.findActionId(getKey());
        // A key with no bound action gives an empty string rather than null.
        return actionId == null ? "" : actionId.formatFirstKeyCombination();
    }

    @Override
    public void accept(NodeVisitor visitor) {
        visitor.visit(this);
    }
}
