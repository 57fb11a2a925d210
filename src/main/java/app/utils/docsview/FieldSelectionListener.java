/*
 * Selection handler that asks the given BaseDocsView controller to copy in field mode whenever its
 * widget is selected.
 */
package app.utils.docsview;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class FieldSelectionListener extends SelectionAdapter {
    
    final BaseDocsView controller;
    
    FieldSelectionListener(BaseDocsView controller){
        this.controller = controller;
    }

    @Override
    public void widgetSelected(SelectionEvent e) {
        controller.copy(FieldCopyMode.FIELD);
    }
}
