/*
 * Pastes clipboard text into the query toolbar when its paste item is selected, returning early if
 * the value search feature check fails. Parsing and error display happen in pasteQuery.
 */
package t3.eldanex.gui.query;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

import app.utils.ClipboardUtils;

class PasteListener extends SelectionAdapter {
    final QueryToolbar owner;

    PasteListener(QueryToolbar owner) {
        this.owner = owner;
    }

    @Override
    public void widgetSelected(SelectionEvent event) {
        if (!app.utils.AppInfo.checkFeature(owner.container.getShell(), app.utils.AppFeature.VALUE_SEARCH)) {
            return;
        }

        // retrieve the text from the clipboard
        final String text = ClipboardUtils.getClipboardText();
        owner.pasteQuery(text);
    }
}
