package t3.eldanex.gui.aihelp;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.widgets.Text;

/**
 * A snippet's Insert button: hands the snippet's code to the panel's owner, which puts it in its
 * editor (query, pipeline or script).
 */
class InsertSnippetListener extends SelectionAdapter {

    final AiHelperPanel panel;
    final Text snippet;

    InsertSnippetListener(AiHelperPanel panel, Text snippet) {
        this.panel = panel;
        this.snippet = snippet;
    }

    @Override
    public void widgetSelected(SelectionEvent e) {
        if (!snippet.isDisposed() && panel.itemConsumer != null) {
            panel.itemConsumer.accept(snippet.getText());
        }
    }
}
