/*
 * Focus handler that makes the owning FunctionsView refresh its functions each time the watched
 * control gains focus.
 */
package t3.eldanex.gui.functions;

import org.eclipse.swt.events.FocusAdapter;
import org.eclipse.swt.events.FocusEvent;

class FocusRefreshListener extends FocusAdapter {

    FocusRefreshListener(FunctionsView panel) {
        super();
        this.panel = panel;
    }
    
    @Override
    public void focusGained(FocusEvent fe) {
        panel.refreshFunctions();
    }
    
    final FunctionsView panel;
}
