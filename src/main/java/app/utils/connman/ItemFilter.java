package app.utils.connman;

import java.util.Objects;

import app.resource.ConnectionModel;

/**
 * What a connection tree shows for a connection beyond its name: its tooltip (a dialog may hand
 * in its own, e.g. none). The tree view's own filter also re-applies the filter to its items and
 * shows the result ({@link #refreshing(Runnable)}).
 */
@FunctionalInterface
public interface ItemFilter {

    /** The tooltip of the connection, or null for none. */
    String getTooltip(ConnectionModel connection);

    /** Filters and refreshes the tree at once; only the tree view's own filter does so. */
    default void refreshNow() {
    }

    /**
     * The tree view's own filter: the full tooltip ({@link #describe}), and refreshNow runs the
     * given refresh.
     */
    static ItemFilter refreshing(final Runnable refresh) {
        // A null refresh fails here rather than later, in refreshNow.
        Objects.requireNonNull(refresh);
        return new ItemFilter() {
            @Override
            public String getTooltip(final ConnectionModel connection) {
                // Tooltips from this filter always come from describe.
                return describe(connection);
            }

            @Override
            public void refreshNow() {
                refresh.run();
            }
        };
    }

    /**
     * The tooltip of a connection of a shared folder: its name, who owns the folder and who is
     * editing the connection, where known.
     */
    static String describe(final ConnectionModel connection) {
        // A null name becomes "", so the tooltip is never null.
        final StringBuilder sb = new StringBuilder(Objects.toString(connection.getName(), ""));
        if (connection.getOwner() != null) {
            // The owner and lock lines are added only when known, each on its own line after the
            // name.
            sb.append("\nOwner: ").append(connection.getOwner().getDisplayName());
        }
        if (connection.getLock() != null) {
            sb.append("\nBeing edited by ").append(connection.getLock().getDisplayName());
        }
        return sb.toString();
    }
}
