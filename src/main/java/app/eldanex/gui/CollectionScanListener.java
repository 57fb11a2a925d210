/*
 * Switches the index hint tab to collection-scan reporting. It clears both toggle buttons, sets
 * the report type and resets the selection, then notifies listeners and applies the change, in
 * that order.
 */
package app.eldanex.gui;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class CollectionScanListener extends SelectionAdapter {
    final IndexHintTab owner;

    CollectionScanListener(IndexHintTab owner) {
        this.owner = owner;
    }

    @Override
    public void widgetSelected(SelectionEvent e) {
        this.owner.hintButton.setSelection(false);
        this.owner.scanButton.setSelection(false);
        this.owner.reportType = IndexReportType.COLLECTION_SCAN;
        this.owner.resetSelection();
        this.owner.notifyChanged();
        this.owner.applyChanges();
    }
}
