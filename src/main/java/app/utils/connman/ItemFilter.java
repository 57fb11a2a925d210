package app.utils.connman;

import java.util.Objects;

import app.resource.ConnectionModel;

/**
 * Re-applies a tree's filter to its items and shows the result (the tree view hands in what
 * refreshing means for it), and describes the shared connections the tree shows.
 */
public class ItemFilter {

    private final Runnable refresh;

    public ItemFilter(final Runnable refresh) {
        this.refresh = Objects.requireNonNull(refresh);
    }

    /** Filters and refreshes the tree at once. */
    public void refreshNow() {
        refresh.run();
    }

    /**
     * The tooltip of a connection of a shared folder: its name, who owns the folder and who is
     * editing the connection, where known.
     */
    public String getTooltip(final ConnectionModel connection) {
        final StringBuilder sb = new StringBuilder(Objects.toString(connection.getName(), ""));
        if (connection.getOwner() != null) {
            sb.append("\nOwner: ").append(connection.getOwner().getDisplayName());
        }
        if (connection.getLock() != null) {
            sb.append("\nBeing edited by ").append(connection.getLock().getDisplayName());
        }
        return sb.toString();
    }
}
