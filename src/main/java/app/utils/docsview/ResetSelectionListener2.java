/*
 * Selection handler that disables the settings obtained from the controller's context each time
 * its widget is selected, without touching anything else.
 */
package app.utils.docsview;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class ResetSelectionListener2 extends SelectionAdapter {
    
    final BaseDocsView controller;
    
    ResetSelectionListener2(BaseDocsView controller){
        this.controller = controller;
    }

    @Override
    public void widgetSelected(SelectionEvent e) {
        controller.context.getSettings().setEnabled(false);
    }
}
