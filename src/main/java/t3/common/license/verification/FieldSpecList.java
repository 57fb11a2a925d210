package t3.common.license.verification;

import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Link;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;

import app.utils.AppInfo2;
import t3.common.core.Licenses;

/**
 * The licence key entry: the key is pasted, typed or loaded from a file, and a link leads to
 * where licences are got. OK stores the key only if it verifies; a key that does not verify is
 * refused and the dialog stays open.
 */
public class FieldSpecList extends Dialog {

    Text text;

    public FieldSpecList(Shell parentShell) {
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
        text = new Text(area, SWT.MULTI | SWT.BORDER | SWT.WRAP | SWT.V_SCROLL);
        GridData data = new GridData(SWT.FILL, SWT.FILL, true, true);
        data.widthHint = 480;
        data.heightHint = 160;
        text.setLayoutData(data);

        Composite buttons = new Composite(area, SWT.NONE);
        buttons.setLayout(new GridLayout(2, false));
        Button paste = new Button(buttons, SWT.PUSH);
        paste.setText("Paste from Clipboard");
        paste.addSelectionListener(new PasteFromClipboardListener(this, area));
        Button load = new Button(buttons, SWT.PUSH);
        load.setText("Load from File...");
        load.addSelectionListener(new LoadTextListener(this, text));

        Link link = new Link(area, SWT.NONE);
        link.setText("No license key? <a href=\"" + AppInfo2.LICENSE_MANAGER_URL.getUrl() + "\">Get one</a>");
        link.addSelectionListener(new OpenLinkListener(this));
        return area;
    }

    @Override
    protected void okPressed() {
        if (Licenses.install(text.getText().trim())) {
            super.okPressed();
        } else {
            MessageDialog.openError(getShell(), "Invalid License Key", "The license key is not valid.");
        }
    }
}
