package t3.utils.gui.wizard;

import org.eclipse.jface.wizard.IWizard;
import org.eclipse.swt.widgets.Shell;

/**
 * Resizable modal dialog that hosts a wizard opened from an editor.
 */
public class WizardHostDialog extends SourceDialog {

    public WizardHostDialog(Shell parentShell, IWizard wizard) {
        // Takes all of SourceDialog's defaults, including a resizable shell.
        super(parentShell, wizard);
    }
}
