package t3.common.license.ui.promo;

import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.program.Program;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Link;
import org.eclipse.swt.widgets.Shell;

import app.utils.AppInfo;
import app.utils.AppInfo2;

/**
 * Tells the user of the current edition what the higher editions add, with links to compare and
 * purchase them.
 */
public class WantMoreDialog extends Dialog {

    public WantMoreDialog(Shell parentShell) {
        super(parentShell);
    }

    @Override
    protected void configureShell(Shell shell) {
        super.configureShell(shell);
        shell.setText("Want more?");
    }

    @Override
    protected Control createDialogArea(Composite parent) {
        Composite area = (Composite) super.createDialogArea(parent);
        Label text = new Label(area, SWT.WRAP);
        GridData data = new GridData(SWT.FILL, SWT.TOP, true, false);
        // A wrapping label needs a width hint; without one it sizes to a single long line and
        // widens the dialog.
        data.widthHint = 420;
        text.setLayoutData(data);
        // Names the edition in force when the dialog area is built; it is not updated while the
        // dialog is open.
        text.setText("You are using " + AppInfo.getLicense().getEdition().getFullAppDisplayString()
                + ". The higher editions add many more tools to get your work done faster.");
        Link links = new Link(area, SWT.NONE);
        links.setText("<a href=\"" + AppInfo2.PRODUCT_COMPARISON.build() + "\">Compare the editions</a> or <a href=\""
                + AppInfo2.PURCHASE.build() + "\">purchase a license</a>.");
        // For an anchor with an href, SWT passes that href as event.text, so the page opens in the
        // system browser.
        links.addListener(SWT.Selection, event -> Program.launch(event.text));
        return area;
    }

    @Override
    protected void createButtonsForButtonBar(Composite parent) {
        // Close is the only button, and the default one.
        createButton(parent, IDialogConstants.CLOSE_ID, IDialogConstants.CLOSE_LABEL, true);
    }

    @Override
    protected void buttonPressed(int buttonId) {
        // JFace's Dialog handles only OK and Cancel itself, so Close is handled here.
        if (buttonId == IDialogConstants.CLOSE_ID) {
            close();
        } else {
            super.buttonPressed(buttonId);
        }
    }
}
