/*
 * Ends the whole application when the wizard's exit button is clicked and the user confirms the
 * prompt.
 */
package t3.eldanex.gui.activation;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class ExitListener extends SelectionAdapter
{
    final ActivationWizard wizard;

    ExitListener(ActivationWizard wizard)
    {
        this.wizard = wizard;
    }

    @Override
    public void widgetSelected(SelectionEvent e)
    {
        if (wizard.confirmExit())
        {
            // Exits the JVM directly, so performFinish and the EULA recording never run.
            System.exit(0);
        }
    }
}
