package t3.utils.export.dialog;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

import t3.utils.export.UpdatePolicy;

/** A handler that updates the target path this time and asks again next time. */
class UpdateAskAgainListener extends SelectionAdapter {

    final ChangeSourceDialog owner;

    UpdateAskAgainListener(ChangeSourceDialog owner) {
        this.owner = owner;
    }

    @Override
    public void widgetSelected(SelectionEvent event) {
        // The target is updated for this change, while the policy makes the dialog ask again on
        // the next one.
        owner.updatePolicy = UpdatePolicy.ASK_NEXT_TIME;
        owner.autoUpdate = true;
    }
}
