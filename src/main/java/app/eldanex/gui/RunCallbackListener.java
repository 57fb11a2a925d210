/*
 * On selection, runs the SourceChooser's callback if one is set.
 */
package app.eldanex.gui;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class RunCallbackListener extends SelectionAdapter {
    final SourceChooser owner;

    RunCallbackListener(SourceChooser owner) {
        this.owner = owner;
    }

    @Override
    public void widgetSelected(SelectionEvent event) {
        // The field is read on each click, so a callback set after construction is used. A null
        // callback makes the click do nothing.
        if (this.owner.callback != null) {
            this.owner.callback.run();
        }

    }
}
