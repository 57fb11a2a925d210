package app.utils.connman;

import t3.utils.gui.icons.IconKey;
import t3.utils.gui.icons.IconManager;

/**
 * The kind of server a saved connection goes to, with the icon that connection lists show for it.
 */
public enum ServerType {
    MONGODB(IconKey.Server),
    SQL(IconKey.ServerSql);

    private final IconKey icon;

    ServerType(IconKey icon) {
        this.icon = icon;
    }

    /** The class-path location of the kind's icon in the current theme. */
    public String getIconPath() {
        // The path is looked up on every call rather than stored, so it follows the current theme.
        return IconManager.getIconPath(icon);
    }
}
