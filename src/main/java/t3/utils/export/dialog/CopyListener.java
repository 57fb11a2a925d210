package t3.utils.export.dialog;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

/** A copy item handler that puts the query on the clipboard. */
class CopyListener extends SelectionAdapter {

    final AggregationSourceComposite owner;

    CopyListener(AggregationSourceComposite owner) {
        this.owner = owner;
    }

    @Override
    public void widgetSelected(SelectionEvent event) {
        // What gets copied is decided by the owner panel.
        owner.copyToClipboard();
    }

}
