/*
 * Copies the code editor's text to the clipboard when the Copy code toolbar item is pressed, after
 * asking the owner widget to refresh first.
 */
package t3.eldanex.gui.querycode;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

import app.utils.ClipboardUtils;

class CopyCodeListener extends SelectionAdapter {
    final QueryCodeWidget owner;

    CopyCodeListener(QueryCodeWidget owner) {
        this.owner = owner;
    }

    @Override
    public void widgetSelected(SelectionEvent e) {
        owner.refresh();

        ClipboardUtils.copyTextQuietly(owner.codeEditor.getText());

    }

}
