/*
 * Click handler that forwards each selection of its widget to the owning FunctionsView, which then
 * adds a function.
 */
package t3.eldanex.gui.functions;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class AddFunctionListener extends SelectionAdapter {

    AddFunctionListener(FunctionsView panel) {
        super();
        this.panel = panel;
    }
    
    @Override
    public void widgetSelected(SelectionEvent ev) {
        panel.addFunction();
    }
    
    final FunctionsView panel;
}
