package app.utils.connman;

import org.eclipse.swt.graphics.Image;

import t3.utils.gui.icons.IconKey;
import t3.utils.gui.icons.IconManager;

/**
 * Icons of connections.
 */
public final class ConnectionIcons {

    private ConnectionIcons() {
    }

    /** The server icon, with a lock for a read-only (locked) connection. */
    public static Image getServerIcon(final boolean locked) {
        // The one flag chooses between two icon keys; nothing else about the connection is looked
        // at.
        return IconManager.getIcon(locked ? IconKey.ServerLock : IconKey.Server);
    }
}
