package t3.common.license.dialogs;

import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;

import t3.common.core.Licenses;

/**
 * Lets the user paste a legacy licence key. OK stores it only if it verifies; a key that does not
 * verify is refused and the dialog stays open.
 */
public class ImportLicenseDialog extends Dialog {

    private Text keyText;

    public ImportLicenseDialog(Shell parentShell) {
        super(parentShell);
    }

    @Override
    protected void configureShell(Shell shell) {
        super.configureShell(shell);
        shell.setText("Import License Key");
    }

    @Override
    protected Control createDialogArea(Composite parent) {
        Composite area = (Composite) super.createDialogArea(parent);
        new Label(area, SWT.NONE).setText("Paste your license key:");
        keyText = new Text(area, SWT.MULTI | SWT.BORDER | SWT.WRAP | SWT.V_SCROLL);
        GridData data = new GridData(SWT.FILL, SWT.FILL, true, true);
        data.widthHint = 480;
        data.heightHint = 160;
        keyText.setLayoutData(data);
        return area;
    }

    @Override
    protected void okPressed() {
        if (Licenses.install(keyText.getText().trim())) {
            super.okPressed();
        } else {
            MessageDialog.openError(getShell(), "Invalid License Key", "The license key is not valid.");
        }
    }
}
