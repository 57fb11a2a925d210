/*
 * Handles the paste toolbar item of the aggregation panel: once the aggregation-export feature
 * check passes, it reads the clipboard text and hands it to the owner's pasteQuery with the
 * connection ID of the owner's current source.
 */
package t3.utils.export.dialog;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

import app.utils.AppFeature;
import app.utils.AppInfo;
import app.utils.ClipboardUtils;

/** A paste item handler that replaces the query with the one on the clipboard. */
class ClipboardPasteListener extends SelectionAdapter {

    final AggregationSourceComposite owner;

    ClipboardPasteListener(AggregationSourceComposite owner) {
        this.owner = owner;
    }

    @Override
    public void widgetSelected(SelectionEvent e) {
        if (!AppInfo.checkFeature(owner.getShell(), AppFeature.EXPORT_AGGREGATION_QUERY)) {
            return;
        }
        String queryText = ClipboardUtils.getClipboardText();
        owner.pasteQuery(owner.exportQuery.getConnectionId(), queryText);
    }

}
