/*
 * Asks the owning docs view to collapse all its items whenever the bound control is selected; the
 * event's details are ignored.
 */
package app.utils.docsview;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class CollapseSelectionListener extends SelectionAdapter {

    final BaseDocsView view;

    CollapseSelectionListener( BaseDocsView view ) {
        this.view = view;
    }

    @Override
    public void widgetSelected( SelectionEvent e ) {
        view.collapseAll( );
    }

}
