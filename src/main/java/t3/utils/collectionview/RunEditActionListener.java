/*
 * Runs the bound edit action when the attached menu item or button is selected, so one listener
 * class serves cut, copy, paste and the rest.
 */
package t3.utils.collectionview;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

import t3.utils.editor.actions.EditAction;

class RunEditActionListener extends SelectionAdapter {
    
    final CollectionViewBase owner;
    final EditAction action;
    
    RunEditActionListener(CollectionViewBase owner, EditAction action) {
        this.owner = owner;
        this.action = action;
    }
    
    @Override
    public void widgetSelected(SelectionEvent event) {
        action.execute();
    }
}
