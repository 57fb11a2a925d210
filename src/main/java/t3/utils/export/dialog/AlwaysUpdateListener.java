package t3.utils.export.dialog;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

import t3.utils.export.UpdatePolicy;

/** A handler that makes the target path always follow the source. */
class AlwaysUpdateListener extends SelectionAdapter {

    final ChangeSourceDialog owner;

    AlwaysUpdateListener(ChangeSourceDialog owner) {
        this.owner = owner;
    }

    @Override
    public void widgetSelected(SelectionEvent event) {
        // The policy and the auto-update flag are set together, so both say the path follows the
        // source.
        owner.updatePolicy = UpdatePolicy.ALWAYS_UPDATE;
        owner.autoUpdate = true;
    }
}
