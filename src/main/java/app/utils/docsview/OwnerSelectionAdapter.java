/*
 * Selection listener that calls refresh on the LiveCollectionView it was given each time its
 * widget is selected.
 */
package app.utils.docsview;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class OwnerSelectionAdapter extends SelectionAdapter {

    final LiveCollectionView owner;

    OwnerSelectionAdapter(LiveCollectionView owner) {
        this.owner = owner;
    }

    @Override
    public void widgetSelected(SelectionEvent e) {
        owner.refresh();
    }
}
