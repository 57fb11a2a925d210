package t3.eldanex.gui.activation2;

import javax.annotation.Nonnull;

import org.eclipse.jface.wizard.IWizardPage;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;

/**
 * Activation with a legacy licence key instead of an account: the key is imported, and once it
 * verified the wizard shows the legacy licence success page.
 */
public class ImportLicensePage extends BaseActivationPage {

    public ImportLicensePage(String pageName) {
        super(pageName);
    }

    @Override
    void buildContent(Composite parent) {
        Composite content = new Composite(parent, SWT.NONE);
        GridLayout layout = new GridLayout(1, false);
        layout.marginWidth = 30;
        layout.marginHeight = 30;
        layout.verticalSpacing = 15;
        content.setLayout(layout);
        content.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));

        Label title = new Label(content, SWT.WRAP);
        title.setText("Activate a legacy license");
        title.setFont(getTitleFont());

        createActionLink(content, null, "Import a license key", () -> {
            // Moves on only when importLicense returns true; otherwise the page stays so the user
            // can try again.
            if (getActivationWizard().importLicense()) {
                getContainer().showPage(getActivationWizard().legacyLicensePage);
            }
        });
    }

    @Override
    @Nonnull
    public PageId getPageId() {
        // Reports the login step's id, like LoginPage, since the pages of one step share it.
        return PageId.LoginPage;
    }

    @Override
    public IWizardPage getPreviousPage() {
        // Back leads to the troubleshooting page.
        return getActivationWizard().troubleshootingPage;
    }

    @Override
    public IWizardPage getNextPage() {
        // With no next page, the import link is the only way forward from here.
        return null;
    }
}
