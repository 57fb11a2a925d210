/*
 * Starts the export on the given editor whenever a mouse double-click reaches the widget it is
 * attached to.
 */
package t3.utils.export.dialog;

import org.eclipse.swt.events.MouseAdapter;
import org.eclipse.swt.events.MouseEvent;

class DoubleClickListener extends MouseAdapter {

    final ExportEditor panel;

    DoubleClickListener(ExportEditor panel) {
        this.panel = panel;
    }

    public void mouseDoubleClick(MouseEvent e) {
        panel.startExport();
    }

}
