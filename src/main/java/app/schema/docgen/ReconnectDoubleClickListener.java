/*
 * Mouse listener placed on the ResultPage connection label, so double-clicking the status text
 * starts the same reconnect as the toolbar button.
 */
package app.schema.docgen;

import org.eclipse.swt.events.MouseAdapter;
import org.eclipse.swt.events.MouseEvent;

class ReconnectDoubleClickListener extends MouseAdapter {
    final ResultPage resultPage;

    ReconnectDoubleClickListener(final ResultPage resultPage) {
        this.resultPage = resultPage;
    }

    @Override
    public void mouseDoubleClick(final MouseEvent event) {
        this.resultPage.reconnect();
    }
}
