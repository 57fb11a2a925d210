package t3.utils.export.dialog;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

import t3.utils.export.UpdatePolicy;

/** A handler that causes the trigger to update behavior to ask again next time. */
class AskAgainListener extends SelectionAdapter {
    
    final ChangeSourceDialog settings;
    
    AskAgainListener(ChangeSourceDialog settings) {
        this.settings = settings;
    }
    
    @Override
    public void widgetSelected(SelectionEvent event) {
        // Asking again next time also turns automatic updating off.
        settings.updatePolicy = UpdatePolicy.ASK_NEXT_TIME;
        settings.autoUpdate = false;
    }
    
}
