/*
 * When a checkable menu item is switched on, clears the selection in whichever side panels the
 * docs view has; switching it off changes nothing.
 */
package app.utils.docsview;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

import app.utils.gui.ContextMenuItem;
import t3.utils.export.selection.ViewSelection;

class ToggleSelectionListener extends SelectionAdapter {

    final BaseDocsView view;

    ToggleSelectionListener( BaseDocsView view ) {
        this.view = view;
    }

    @Override
    public void widgetSelected( SelectionEvent event ) {
        // The event source must be a ContextMenuItem, otherwise the cast throws.
        if (((ContextMenuItem) event.getSource( )).getSelection( )) {
            if (view.hasLeftPanel( )) {
                view.viewStack.getLeftPanel( ).setSelection( (ViewSelection) null );
            }
            if (view.hasRightPanel( )) {
                view.viewStack.getRightPanel( ).setSelectedItem( null );
            }
        }
    }

}
