/*
 * Selection listener for the reconnect tool item; selecting it calls ResultPage.reconnect, which
 * asks for confirmation before anything changes.
 */
package app.schema.docgen;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class ReconnectSelectionListener extends SelectionAdapter {
    final ResultPage resultPage;

    ReconnectSelectionListener(final ResultPage resultPage) {
        this.resultPage = resultPage;
    }

    @Override
    public void widgetSelected(final SelectionEvent event) {
        this.resultPage.reconnect();
    }
}
