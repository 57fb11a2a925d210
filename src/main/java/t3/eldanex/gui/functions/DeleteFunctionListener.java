/*
 * Click handler that asks the owning FunctionsView to remove functions each time the attached
 * widget is selected.
 */
package t3.eldanex.gui.functions;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class DeleteFunctionListener extends SelectionAdapter {

    DeleteFunctionListener(FunctionsView panel) {
        super();
        this.panel = panel;
    }
    
    @Override
    public void widgetSelected(SelectionEvent e) {
        panel.removeFunctions();
    }
    
    final FunctionsView panel;

}
