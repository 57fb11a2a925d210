package t3.eldanex.gui.ssh;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

/**
 * Opens a new profile through the owning tab when its button is selected.
 */
class ButtonSelectionListener extends SelectionAdapter
{

    final SshCredentialTab action;

    ButtonSelectionListener(SshCredentialTab action)
    {
        super();
        this.action = action;
    }

    @Override
    public void widgetSelected(SelectionEvent e)
    {
        action.addProfile();
    }
}
