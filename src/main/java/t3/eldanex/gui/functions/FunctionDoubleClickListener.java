/*
 * Mouse handler that opens the editor for a function when the view's function list is
 * double-clicked while enabled.
 */
package t3.eldanex.gui.functions;

import org.eclipse.swt.events.MouseAdapter;
import org.eclipse.swt.events.MouseEvent;

class FunctionDoubleClickListener extends MouseAdapter {

    FunctionDoubleClickListener(FunctionsView panel) {
        super();
        this.panel = panel;
    }
    
    @Override
    public void mouseDoubleClick(MouseEvent e) {
        super.mouseDoubleClick(e);
        if(panel.functionList.isEnabled()) {
            if(panel.functionList.getSelectionCount() > 0) {
                // Only the first selected entry is edited, even when several are selected.
                String selection = panel.functionList.getSelection()[0];
                panel.editFunction(selection);
            }
        }
    }
    
    final FunctionsView panel;            
    
}
