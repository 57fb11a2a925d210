/*
 * Column label provider that shows which source a connection came from. It uses dark gray for
 * connections the owning panel's highlighter dims, and gives other elements empty text and the
 * default colour.
 */
package app.utils.connman;

import org.eclipse.jface.viewers.ColumnLabelProvider;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.widgets.Display;

import app.utils.AppInfo;

class ConnectionColumnLabelProvider extends ColumnLabelProvider {
   final ConnectionListPanel owner;

   ConnectionColumnLabelProvider(ConnectionListPanel owner) {
      super();
      this.owner = owner;
   }

   public Color getForeground(Object element) {
      if (element instanceof ConnectionConfig) {
         ConnectionConfig connection = (ConnectionConfig)element;
         // Display.getCurrent is null off the UI thread, so this must run on the UI thread, as
         // JFace viewer callbacks do.
         return this.owner.highlighter.isDimmed(connection) ? Display.getCurrent().getSystemColor(SWT.COLOR_DARK_GRAY) : super.getForeground(element);
      } else {
         return super.getForeground(element);
      }
   }

   public String getText(Object element) {
      if (element != null && element instanceof ConnectionConfig) {
         ConnectionConfig connection = (ConnectionConfig)element;
         ConnectionSource source = connection.getSource();
         String sourceName = source != null ? source.getSourceName() : "";
         // If a connection has no source, or its source name is empty (as with
         // EmptyConnectionsProvider), the cell shows the application's name. A source named
         // "MongoDB Compass" shows that text instead.
         return sourceName.isEmpty() ? AppInfo.getName() : sourceName;
      } else {
         return "";
      }
   }
}
