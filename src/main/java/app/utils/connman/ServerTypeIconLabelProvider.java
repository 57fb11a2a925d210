/*
 * Supplies an icon-only column for connection configs. Each config is drawn with a 16x16 image for
 * its server type, plus a badge when the highlighter's badge provider returns one. Text is dark
 * grey for configs the highlighter marks as dimmed.
 */
package app.utils.connman;

import org.eclipse.jface.viewers.ColumnLabelProvider;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.widgets.Display;

import app.utils.gui.ImageLoader;

class ServerTypeIconLabelProvider extends ColumnLabelProvider {
    final ConnectionHighlighter highlighter;

    ServerTypeIconLabelProvider( ConnectionHighlighter highlighter ) {
        super();
        this.highlighter = highlighter;
    }

    @Override
    public Color getForeground(final Object obj) {
        if (!(obj instanceof ConnectionConfig)) {
            return super.getForeground(obj);
        }
        final ConnectionConfig conn = (ConnectionConfig)obj;
        return this.highlighter.isDimmed(conn) ? Display.getCurrent().getSystemColor(SWT.COLOR_DARK_GRAY) : super.getForeground(obj);
    }

    @Override
    public Image getImage(final Object obj) {
        if (obj instanceof ConnectionConfig) {
            final ConnectionConfig conn = (ConnectionConfig)obj;
            // The icon is loaded at a fixed 16 by 16 pixels from the server type's own icon path.
            final Image iconImage = ImageLoader.loadScaled(conn.getServerType().getIconPath(), 16, 16);
            String badge = null;
            // The badge provider is optional; without it, or when it returns null, the plain icon
            // is used.
            if (this.highlighter.badgeProvider != null) {
                badge = this.highlighter.badgeProvider.getBadge(obj);
            }
            if (badge != null) {
                return ImageLoader.withBadge(iconImage, badge);
            }
            return iconImage;
        }
        return super.getImage(obj);
    }

    @Override
    public String getText(final Object obj) {
        // This column shows no text for any element.
        return "";
    }
}
