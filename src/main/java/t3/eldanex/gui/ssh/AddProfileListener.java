/*
 * Forwards each selection event from the control it is registered on to the owning
 * SshCredentialTab's addProfile.
 */
package t3.eldanex.gui.ssh;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class AddProfileListener extends SelectionAdapter
{

    final SshCredentialTab tab;

    AddProfileListener(SshCredentialTab tab)
    {
        super();
        this.tab = tab;
    }

    @Override
    public void widgetSelected(SelectionEvent e)
    {
        tab.addProfile();
    }
}
