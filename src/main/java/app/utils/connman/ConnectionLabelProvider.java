/*
 * Label provider for a connection's main column. It shows the display name as text, a user-auth
 * icon when the connection uses authentication, and dark gray text when the highlighter dims the
 * connection. Elements that are not ConnectionConfig get empty text and the base class's image and
 * colour.
 */
package app.utils.connman;

import org.eclipse.jface.viewers.ColumnLabelProvider;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.widgets.Display;

import t3.utils.gui.icons.IconKey;
import t3.utils.gui.icons.IconManager;

class ConnectionLabelProvider extends ColumnLabelProvider {
   final ConnectionHighlighter owner;

   ConnectionLabelProvider(ConnectionHighlighter owner) {
      super();
      this.owner = owner;
   }

   public Color getForeground(Object element) {
      if (element instanceof ConnectionConfig) {
         ConnectionConfig connection = (ConnectionConfig)element;
         return this.owner.isDimmed(connection) ? Display.getCurrent().getSystemColor(SWT.COLOR_DARK_GRAY) : super.getForeground(element);
      } else {
         return super.getForeground(element);
      }
   }

   public Image getImage(Object element) {
      if (!(element instanceof ConnectionConfig)) {
         return super.getImage(element);
      } else {
         ConnectionConfig connection = (ConnectionConfig)element;
         // Connections without authentication fall back to the base image, which
         // ColumnLabelProvider leaves empty by default.
         return connection.usesAuthentication() ? IconManager.getIcon(IconKey.UserAuth) : super.getImage(element);
      }
   }

   public String getText(Object element) {
      if (!(element instanceof ConnectionConfig)) {
         return "";
      } else {
         ConnectionConfig connection = (ConnectionConfig)element;
         return connection.getDisplayName();
      }
   }
}
