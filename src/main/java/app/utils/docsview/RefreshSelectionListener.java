package app.utils.docsview;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class RefreshSelectionListener extends SelectionAdapter {

    final BaseDocsView view;

    RefreshSelectionListener( BaseDocsView view ) {
        this.view = view;
    }

    @Override
    public void widgetSelected( SelectionEvent event ) {
        // Delegates straight to the view's refresh on any selection; the view decides how to
        // refetch its documents.
        view.refresh( );
    }

}
