/*
 * Opens editing for whatever is selected in the view's function list. The number of selected
 * entries decides between bulk editing, single editing and a hint to the user.
 */
package t3.eldanex.gui.functions;

import java.util.Arrays;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

import t3.utils.gui.dialogs.MessageDialogs;

class EditFunctionListener extends SelectionAdapter {

    EditFunctionListener(FunctionsView panel) {
        super();
        this.panel = panel;
    }
    
    @Override
    public void widgetSelected(SelectionEvent ev) {
        super.widgetSelected(ev);
        // While the list is disabled the click is ignored completely, so no editor or message
        // appears.
        if(panel.functionList.isEnabled()) {
            if(panel.functionList.getSelectionCount() > 1) {
                panel.editFunctions(
                    Arrays.asList(panel.functionList.getSelection()));
            } else if(panel.functionList.getSelectionCount() == 1) {
                panel.editFunction(
                    panel.functionList.getSelection()[0]);
            } else {
                // With no selection the user is asked to pick a function rather than an empty edit
                // being started.
                MessageDialogs.showMessage(
                    panel.getShell(), "Edit function(s)", "Please select the function you would like to edit.");
            }

        }
    }
    
    final FunctionsView panel;
}
