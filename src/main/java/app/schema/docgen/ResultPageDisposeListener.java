/*
 * Dispose listener that frees the ResultPage font, if one was set, when the page is disposed; SWT
 * fonts hold operating-system resources that are not released with their widgets.
 */
package app.schema.docgen;

import org.eclipse.swt.events.DisposeEvent;
import org.eclipse.swt.events.DisposeListener;

class ResultPageDisposeListener implements DisposeListener {
    final ResultPage resultPage;

    ResultPageDisposeListener(ResultPage resultPage) {
        this.resultPage = resultPage;
    }

    public void widgetDisposed(DisposeEvent event) {
        if (resultPage.font != null) {
            resultPage.font.dispose();
        }

    }
}
