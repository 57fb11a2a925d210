/*
 * Supplies the name, icon and text colour for connection rows in a JFace tree column. Rows that
 * the highlighter marks as dimmed get dark grey text. When dimming is enabled, unavailable
 * Connection3 rows get a greyed copy of their server icon. These greyed copies are built on first
 * use, cached per source icon and released in dispose.
 */
package app.utils.connman;

import java.util.HashMap;
import java.util.Map;

import org.eclipse.jface.viewers.ColumnLabelProvider;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.widgets.Display;

import app.utils.AppFeature;
import app.utils.AppInfo;
import t3.utils.gui.icons.IconKey;
import t3.utils.gui.icons.IconManager;

class ConnectionLockLabelProvider extends ColumnLabelProvider {
    final ConnectionHighlighter highlighter;
    /**
     * Maps each source icon to the disabled copy made from it. This provider owns and disposes the
     * copies but not the source images.
     */
    private final Map<Image, Image> disabledImages = new HashMap<Image, Image>();

    ConnectionLockLabelProvider( ConnectionHighlighter highlighter ) {
        super();
        this.highlighter = highlighter;
    }

    @Override
    public void dispose() {
        // Only the derived copies are disposed here, since the source icons come from
        // ConnectionIcons.
        for (final Image disabled : this.disabledImages.values()) {
            disabled.dispose();
        }
        this.disabledImages.clear();
        super.dispose();
    }

    @Override
    public Color getForeground( final Object obj ) {
        if (obj instanceof ConnectionConfig) {
            final ConnectionConfig config = (ConnectionConfig)obj;
            return this.highlighter.isDimmed(config) ? Display.getCurrent().getSystemColor(SWT.COLOR_DARK_GRAY) : super.getForeground( obj );
        }
        return super.getForeground( obj );
    }

    @Override
    public Image getImage( final Object obj ) {
        if (obj instanceof Connection3) {
            final Connection3 conn = (Connection3)obj;
            // The locked icon variant is used only when the READ_ONLY_LOCK feature is on and the
            // connection is locked.
            final Image image = ConnectionIcons.getServerIcon(AppInfo.hasFeature(AppFeature.READ_ONLY_LOCK) && conn.isLocked());
            if (this.highlighter.isUnavailable(conn) && this.highlighter.isDimmingEnabled()) {
                Image disabled = this.disabledImages.get(image);
                // Each disabled copy is built at most once per source image, so repeated repaints
                // reuse one SWT image instead of allocating a new one every time.
                if (disabled == null) {
                    disabled = new Image(image.getDevice(), image, SWT.IMAGE_DISABLE);
                    this.disabledImages.put(image, disabled);
                }
                return disabled;
            }
            return image;
        }
        // Elements that are not Connection3 fall back to the generic server icon.
        return IconManager.getIcon(IconKey.Server);
    }

    @Override
    public String getText( final Object obj ) {
        if (!(obj instanceof ConnectionConfig)) {
            // Elements that are not configs get an empty label rather than null.
            return "";
        }
        final ConnectionConfig conn = (ConnectionConfig)obj;
        return conn.getName();
    }
}
