/*
 * Supplies text, icon, font and color for explorer tree nodes. ConnectionRow icons are drawn over
 * a store-color swatch, cached per color and icon path, and released in dispose. Deletable nodes
 * are grayed in both icon and text.
 */
package app.explorer.tree;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.eclipse.jface.viewers.ColumnLabelProvider;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.widgets.Display;

import t3.localrepo.LocalRepositoryNode;
import app.utils.connman.StoreColor;
import app.utils.gui.FontFactory;
import app.utils.gui.ImageLoader;
import app.utils.gui.ThemeFont;
import t3.utils.gui.icons.IconKey;
import t3.utils.gui.icons.IconManager;
import t3.utils.gui.theming.Theme;
import t3.utils.swt.UiThread;
import t3.utils.swt.WidgetFactory;

/**
 * An implementation of the label provider for Document tree
 */
public class ResourceLabelProvider extends ColumnLabelProvider {
    /**
     * Keyed as "<RGB or none>|<icon path>", so rows sharing a store color and icon reuse one
     * composed image.
     */
    private final Map<String, Image> connectionImages = new HashMap<>();
    /**
     * Holds every image this provider created, so dispose can release them; images from
     * IconManager are never added here.
     */
    private final List<Image> createdImages = new ArrayList<>();

    @Override
    public String getText(Object element) {
        if (element instanceof TreeNode) {
            String name = ((TreeNode) element).getName();
            if (element instanceof LocalRepositoryNode) {
                // A repository node reads as its name followed by its path in parentheses.
                name += " (" + ((LocalRepositoryNode) element).getPath() + ")";
            }
            return name;
        }

        return super.getText(element);
    }

    @Override
    public Image getImage(Object element) {
        if (element instanceof TreeNode) {
            TreeNode node = (TreeNode) element;
            IconKey icon = ((TreeNode) element).getIcon();
            Image img = IconManager.getIcon(icon);
            if (element instanceof ConnectionRow) {
                Color c = StoreColor.of(((ConnectionRow) element).getConnectionInfo().getStoreId()).getColor();
                // A row without a store color yields a key starting with "none|", so each icon
                // path is built only once.
                String key = (c == null ? "none" : c.getRGB().toString()) + "|" + IconManager.getIconPath(icon);
                img = connectionImages.get(key);
                if (img == null) {
                    // The swatch is 20 by 16 and is made only when a color exists; otherwise the
                    // overlay is given null as its base.
                    Image storeColorIcon = c == null ? null : ImageLoader.createSwatch(c, 20, 16);
                    img = ImageLoader.overlay(storeColorIcon, IconManager.getIconPath(icon));
                    connectionImages.put(key, img);
                    // This may add null when no swatch was made; dispose skips null entries.
                    createdImages.add(storeColorIcon);
                    createdImages.add(img);
                }
            }

            // Cached images are grayed per call rather than stored grayed, so the same entry
            // serves deletable and non-deletable rows.
            return node.isDeletable() ? WidgetFactory.grayOut(img) : img;
        }

        // Elements that are not TreeNodes always get the grayed default image.
        return WidgetFactory.grayOut(super.getImage(element));
    }

    @Override
    public void dispose() {
        for (Image i : createdImages) {
            // Skips null entries and images that are already disposed, so dispose can run more
            // than once.
            if (i != null && !i.isDisposed()) {
                i.dispose();
            }
        }
        createdImages.clear();
        connectionImages.clear();
        super.dispose();
    }

    @Override
    public org.eclipse.swt.graphics.Font getFont(Object element) {
        if (element instanceof NamedTreeNode) {
            // Named folder nodes such as section headers use the main dialog title font.
            return FontFactory.create(ThemeFont.DIALOG_TITLE_MAIN_FONT, UiThread.getDisplay());
        }
        return super.getFont(element);
    }

    @Override
    public org.eclipse.swt.graphics.Color getForeground(Object element) {
        if (element instanceof TreeNode) {
            // Deletable nodes use the theme's disabled table text color, falling back to system
            // gray. null keeps the viewer's default color.
            return ((TreeNode) element).isDeletable() ? Theme.getColor("text-table-disabled", Display.getDefault().getSystemColor(SWT.COLOR_GRAY)) : null;
        }

        return null;
    }
}
