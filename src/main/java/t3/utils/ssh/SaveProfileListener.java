package t3.utils.ssh;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

/**
 * The "Save SSH Profile" button of the SSH settings: saves the current settings as a profile.
 */
class SaveProfileListener extends SelectionAdapter {
    final SshProfileForm owner;

    SaveProfileListener(final SshProfileForm owner) {
        this.owner = owner;
    }

    @Override
    public void widgetSelected(final SelectionEvent e) {
        owner.saveProfile();
    }
}
