/*
 * Supplies text, tooltips and icons for the rows of the connection manager tree. Rows backed by a
 * ConnectionModel take their tooltip from the owner's filter, and roots use their own icon key. A
 * connection row gets a composite icon: an optional colour swatch overlaid with a group, lock or
 * connection glyph. Composite icons are cached per combination of those attributes, so rows that
 * look alike share one Image. The cached images are freed only in dispose, which must run once the
 * viewer no longer needs them.
 */
package app.utils.connman;

import java.util.HashMap;
import java.util.Map;
import java.util.function.Function;

import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Image;

import app.resource.ConnectionModel;
import sharing.invitations.FolderResource;
import app.explorer.tree.ConnectionRoot;
import app.explorer.tree.ConnectionRow;
import app.explorer.tree.FolderNode;
import app.explorer.tree.ResourceKey;
import app.explorer.tree.SharedConnectionNode;
import app.explorer.tree.TreeNode;
import app.utils.AppFeature;
import app.utils.AppInfo;
import app.utils.gui.ImageLoader;
import t3.utils.gui.icons.IconKey;
import t3.utils.gui.icons.IconManager;

/**
 * Label provider provides labels, tooltips and images for items in the connection manager tree.
 * Groups use a generic folder icon.
 */
class ConnectionTreeLabelProvider extends ColumnTextProvider {

  final ConnectionTreeView owner;

  /**
   * Cache keyed by connectionImageKey that holds every composite image this provider creates, so
   * that dispose can free them all.
   */
  private final Map<String, Image> connectionImages = new HashMap<>();

  public ConnectionTreeLabelProvider(ConnectionTreeView owner) {
    super(owner, (Function<ConnectionRow, String>) ResourceKey::getName);
    this.owner = owner;
  }

  @Override
  public String getToolTipText(Object element) {
    if (element instanceof ConnectionRow) {
      ConnectionRow connectionRow = ((ConnectionRow) element);
      FolderResource resource = connectionRow.getResource();
      if (resource instanceof ConnectionModel) {
        ConnectionModel connection = (ConnectionModel) resource;
        return owner.filter.getTooltip(connection);
      }
    }
    return super.getToolTipText(element);
  }

  @Override
  public Image getImage(Object element) {
    if (element instanceof ConnectionRoot) {
      IconKey iconKey = ((ConnectionRoot) element).getIcon();
      return IconManager.getIcon(iconKey);
    }
    if (element instanceof ConnectionRow) {
      ConnectionRow row = (ConnectionRow) element;
      // computeIfAbsent builds each distinct icon only once. The key must therefore cover every
      // input that createConnectionImage reads, or two rows would share the wrong icon.
      return connectionImages.computeIfAbsent(connectionImageKey(row), k -> createConnectionImage(row));
    }
    return super.getImage(element);
  }

  private static String connectionImageKey(ConnectionRow row) {
    Color color = row.getSettings().getColor();
    // For example, a colourless row that is not a group, not locked and not a FolderNode gets the
    // key "none|false|false|false".
    return (color == null ? "none" : String.valueOf(color.getRGB())) + "|" + row.isGroup() + "|"
      + isReadOnlyLocked(row) + "|" + (row instanceof FolderNode);
  }

  @Override
  public void dispose() {
    for (Image image : connectionImages.values()) {
      if (image != null && !image.isDisposed()) {
        image.dispose();
      }
    }
    // Clearing the map means a later getImage call builds a new image instead of returning one
    // that has already been disposed.
    connectionImages.clear();
    super.dispose();
  }

  private static Image createConnectionImage(ConnectionRow row) {
    Color color = row.getSettings().getColor();
    Image image = null;
    // A 20x16 swatch is created only when the row has a colour; otherwise null is passed to
    // overlay as the base image.
    if (color != null) {
      image = ImageLoader.createColorImage(color, 20, 16);
    }
    // Checks run in priority order: the group glyph wins over the lock glyph, and the lock glyph
    // wins over the plain connection glyphs.
    if (row.isGroup()) {
      String folderIcon = IconManager.getIconPath(IconKey.ConnectionManagerTreeGroup);
      return ImageLoader.overlay(image, folderIcon);
    }
    if (isReadOnlyLocked(row)) {
      String lockedIcon = IconManager.getIconPath(IconKey.OpenConnectionsTreeConnectionLock);
      return ImageLoader.overlay(image, lockedIcon);
    }

    String connectionIcon = (row instanceof FolderNode) ?
      IconManager.getIconPath(IconKey.OpenConnectionsTreeSQLConnection) :
      IconManager.getIconPath(IconKey.OpenConnectionsTreeConnection);
    return ImageLoader.overlay(image, connectionIcon);
  }

  private static boolean isReadOnlyLocked(ConnectionRow row) {
    // A row counts as locked only if the feature is enabled, the row is a shared node and the
    // read-lock flag is set. The && short-circuits, so getConnectionInfo is read only for shared
    // nodes.
    return AppInfo.hasFeature(AppFeature.READ_ONLY_LOCK)
      && row instanceof SharedConnectionNode
      && row.getConnectionInfo().isReadLock();
  }

  @Override
  public String getText(Object element) {
    // Elements that are not TreeNodes get empty text.
    return (element instanceof TreeNode) ? ((TreeNode) element).getName() : "";
  }
}
