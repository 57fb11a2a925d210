/*
 * Dialog whose close first asks the activation wizard to confirm leaving. If the wizard refuses,
 * the dialog stays open. If it agrees, the whole process ends with status 0.
 */
package eldanex.mongodb.app;

import org.eclipse.jface.wizard.IWizard;
import org.eclipse.swt.widgets.Shell;

import t3.eldanex.gui.activation.ActivationWizard;
import t3.utils.gui.wizard.SourceDialog;
import t3.utils.gui.wizard.SourceOptions;

class ConfirmCloseDialog extends SourceDialog {
    final ActivationWizard window;

    ConfirmCloseDialog(Shell parentShell, IWizard wizard, SourceOptions options, boolean approved, boolean waiting, boolean closing, ActivationWizard window) {
        super(parentShell, wizard, options, approved, waiting, closing);
        this.window = window;
    }

    @Override
    public boolean close() {
        if (!window.confirmExit()) {
            // Returning false tells the caller that the dialog did not close.
            return false;
        }
        System.exit(0);
        return super.close();
    }
}
