package app.utils.connman;

import java.util.HashSet;
import java.util.Set;

/**
 * What the connection lists' label providers show of each connection: which are checked, which
 * are highlighted, which can't be reached now (drawn dimmed while dimming is on), and an
 * optional badge on the server icon.
 */
class ConnectionHighlighter {
    /** Gives the badge text of a list element, or null for none. */
    interface BadgeProvider {
        String getBadge(Object element);
    }

    /**
     * Checked holds any list element, not only connections. All three sets rely on the equals and
     * hashCode of their elements.
     */
    final Set<Object> checkedConnections = new HashSet<>();
    final Set<ConnectionConfig> highlightedConnections = new HashSet<>();
    final Set<ConnectionConfig> unavailableConnections = new HashSet<>();
    BadgeProvider badgeProvider;
    boolean dimmingEnabled = true;

    boolean isHighlighted(final ConnectionConfig connection) {
        return highlightedConnections.contains(connection);
    }

    boolean isUnavailable(final ConnectionConfig connection) {
        return unavailableConnections.contains(connection);
    }

    boolean isDimmingEnabled() {
        return dimmingEnabled;
    }

    /** An unavailable connection is drawn dimmed while dimming is on. */
    boolean isDimmed(final ConnectionConfig connection) {
        // With dimming off, an unavailable connection is drawn as usual, while isUnavailable still
        // reports it.
        return dimmingEnabled && isUnavailable(connection);
    }
}
