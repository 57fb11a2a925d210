package t3.eldanex.gui.aihelp;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.widgets.Text;

import app.utils.ClipboardUtils;

/**
 * A snippet's Copy button: puts the snippet's code on the clipboard.
 */
class CopySnippetListener extends SelectionAdapter {

    final AiHelperPanel panel;
    final Text snippet;

    CopySnippetListener(AiHelperPanel panel, Text snippet) {
        this.panel = panel;
        this.snippet = snippet;
    }

    @Override
    public void widgetSelected(SelectionEvent e) {
        // The snippet may be disposed by the time the click arrives; nothing is copied then.
        if (!snippet.isDisposed()) {
            ClipboardUtils.copyText(snippet.getText());
        }
    }
}
