package t3.utils.gui.wizard;

import org.eclipse.jface.wizard.IWizardPage;
import org.eclipse.jface.wizard.Wizard;
import org.eclipse.swt.widgets.Composite;

/**
 * A JFace wizard that can put its own controls (for example an exit button) into the left part of
 * the button bar of its {@link SourceDialog}, and can be cancelled from outside its dialog.
 */
public abstract class ExtendedWizard extends Wizard {

    public void addWizardPage(IWizardPage page) {
        addPage(page);
    }

    /**
     * Fills the area left of the dialog's buttons; the default leaves it empty.
     */
    public void createExitBar(Composite parent) {
    }

    /**
     * Finishing keeps what the pages chose in the wizard's model, which the caller reads once the
     * dialog has closed.
     */
    @Override
    public boolean performFinish() {
        return true;
    }

    /**
     * @return The text of the dialog's Finish button
     */
    public String getFinishLabel() {
        return org.eclipse.jface.dialogs.IDialogConstants.FINISH_LABEL;
    }

    /**
     * Ends the wizard without finishing it, as the dialog's Cancel button does.
     */
    public void cancel() {
        if (getShell() != null && !getShell().isDisposed()) {
            getShell().close();
        } else {
            performCancel();
        }
    }
}
