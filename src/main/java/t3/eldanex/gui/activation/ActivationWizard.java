/*
 * Drives the first-run activation wizard. addPages uses ActivationState to decide which pages
 * exist. The pages call back into the wizard to import a license, reset the login session or jump
 * to the legacy-license page, and canFinish enables Finish only on result pages. Finishing records
 * the current EULA as accepted in AppSettings, while the custom exit button ends the process after
 * confirmation. The public page fields are filled by addPages and read by the pages, so they are
 * null until then, and all of them stay null when a licensed user sees only the EULA page.
 */
package t3.eldanex.gui.activation;

import java.nio.file.Path;
import java.util.Objects;

import org.apache.commons.io.FileUtils;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.wizard.IWizardPage;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Event;
import org.pmw.tinylog.Logger;

import t3.common.session.Escaper;
import t3.common.license.LicenseSession;
import t3.eldanex.gui.activation2.ActivationPage;
import t3.eldanex.gui.activation2.EulaPage;
import t3.eldanex.gui.activation2.FailurePage;
import t3.eldanex.gui.activation2.ImportLicensePage;
import t3.eldanex.gui.activation2.LoginPage;
import t3.eldanex.gui.activation2.NoLicensePage;
import t3.eldanex.gui.activation2.PageId;
import t3.eldanex.gui.activation2.SuccessPage;
import t3.eldanex.gui.activation2.SuccessPage2;
import t3.eldanex.gui.activation2.TroubleshootingPage;
import t3.eldanex.gui.activation2.WarningPage;
import t3.utils.swt.GridDataBuilder;
import t3.utils.swt.LayoutFactory;
import t3.utils.gui.dialogs.MessageDialogs;
import t3.utils.gui.wizard.ExtendedWizard;
import t3.utils.gui.eula.EulaHash;
import t3.utils.gui.eula.EulaManager;
import t3.utils.store.AppSettings;
import app.utils.AppInfo;
import app.utils.AppPaths;

public class ActivationWizard extends ExtendedWizard
{
    /**
     * Built with the wizard, so both flags are fixed for its lifetime.
     */
    private final ActivationState activationState = new ActivationState();
    private final LicenseSession licensePolicy = new LicenseSession();

    public EulaPage eulaPage;
    public ActivationPage activationPage;
    public TroubleshootingPage troubleshootingPage;
    public ImportLicensePage importLicensePage;
    public LoginPage loginPage;
    public WarningPage registrationPage;
    public SuccessPage2 legacyLicensePage;
    public FailurePage failurePage;
    public SuccessPage successPage;
    public NoLicensePage noLicensePanel;

    /**
     * Replaced on each resetLoginSession call and null until the first one.
     */
    private Escaper loginSession;
    private Button exitButton;

    @Override
    public String getWindowTitle()
    {
        return "Studio 3T: Let's get started!";
    }

    @Override
    public void addPages()
    {
        // keep the Escape key from closing the wizard
        getShell().addListener(SWT.Traverse, (Event e) ->
        {
            if (e.detail == SWT.TRAVERSE_ESCAPE)
            {
                e.doit = false;
            }
        });

        EulaPage preLicenseFlowPage = null;

        // Only users who have not accepted the current EULA, and are not under automation, get the
        // EULA page.
        if (!activationState.automated)
        {
            preLicenseFlowPage = new EulaPage(PageId.Eula.getText());
            addWizardPage(preLicenseFlowPage);
        }

        // Licensed users outside automation get the EULA page alone; under automation the full
        // flow is still built after the error is logged.
        if (activationState.automated && activationState.licensed)
        {
            Logger.error("Post install wizard opened by mistake.");
        }
        else if (activationState.licensed)
            return;

        // Assigned only after the early return, so eulaPage stays null even though a licensed user
        // is shown the EULA page.
        eulaPage = preLicenseFlowPage;
        activationPage = new ActivationPage(PageId.ProductActivation.getText());
        addWizardPage(activationPage);
        // Shares the product-activation page id, just as importLicensePage below shares the login
        // page id.
        troubleshootingPage = new TroubleshootingPage(PageId.ProductActivation.getText());
        addWizardPage(troubleshootingPage);
        loginPage = new LoginPage(PageId.LoginPage.getText());
        addWizardPage(loginPage);
        importLicensePage = new ImportLicensePage(PageId.LoginPage.getText());
        addWizardPage(importLicensePage);

        createFinishPages();
    }

    /**
     * All result pages share the Finish page id.
     */
    private void createFinishPages()
    {
        noLicensePanel = new NoLicensePage(PageId.Finish.getText());
        addWizardPage(noLicensePanel);
        failurePage = new FailurePage(PageId.Finish.getText());
        addWizardPage(failurePage);
        registrationPage = new WarningPage(PageId.Finish.getText());
        addWizardPage(registrationPage);
        legacyLicensePage = new SuccessPage2(PageId.Finish.getText());

        addWizardPage(legacyLicensePage);
        successPage = new SuccessPage(PageId.Finish.getText());
        addWizardPage(successPage);
    }

    @Override
    public boolean canFinish()
    {
        // Without a container Finish is reported as allowed.
        if (getContainer() != null)
        {
            IWizardPage currentPage = getContainer().getCurrentPage();

            // Because && binds tighter than ||, the legacy, warning and success pages always allow
            // Finish, while the failure page does so only when
            // AppInfo.canFinishWithoutActivation() holds; in the EULA-only case the EulaPage's own
            // canFinish decides.
            if (!activationState.licensed || activationState.automated)
            {
                return Objects.equals(legacyLicensePage, currentPage) ||
                       Objects.equals(registrationPage, currentPage) ||
                       Objects.equals(successPage, currentPage) ||
                       Objects.equals(failurePage, currentPage) &&
                       AppInfo.canFinishWithoutActivation();
            }
            else
                return currentPage instanceof EulaPage && ((EulaPage) currentPage).canFinish();
        }
        else
            return true;
    }

    @Override
    public boolean performFinish()
    {
        // Every finish stores the EULA acceptance, and returning true lets the dialog close.
        recordEulaAcceptance();
        return true;
    }

    /**
     * Persists acceptance keyed by the current EULA hash and saves settings at once; an
     * unrecognised EULA is only logged, so without the automation flag the EULA page is offered
     * again by the next ActivationState.
     */
    private void recordEulaAcceptance()
    {
        EulaHash eulaHash = EulaManager.getInstance().getEulaHash();

        if (eulaHash.isPresent())
        {
            AppSettings.getInstance().setEulaAccepted(eulaHash);
            AppSettings.getInstance().save();
        }
        else
        {
            Logger.error("Unrecognized EULA version: [" + eulaHash + "]");
        }
    }

    public LicenseSession getLicensePolicy()
    {
        return licensePolicy;
    }

    /**
     * Starts a fresh Escaper and clears the login form; addPages must already have created
     * loginPage.
     */
    public void resetLoginSession()
    {
        loginSession = new Escaper();
        loginPage.resetForm();
    }

    public Escaper getLoginSession()
    {
        return loginSession;
    }

    /**
     * Returns true only when the import dialog closes with OK and the license has been reloaded.
     * An administrator-managed license or a cancelled dialog gives false, and callers then stay on
     * their page.
     */
    public boolean importLicense()
    {
        if (licensePolicy.isManagedByAdministrator())
        {
            MessageDialogs.showWarning(getShell(), "Cannot Import a New License",
                            "Cannot import a new license! This setting is managed by your organization administrator. Please contact your administrator if your license has expired.");
        }
        else if (new t3.common.license.verification.FieldSpecList(getShell()).open() == IDialogConstants.OK_ID)
        {
            AppInfo.reloadLicense();
            return true;
        }
        return false;
    }

    public void deleteLicenseFile()
    {
        // Deletes only when the setting asks for it and a path is known; deleteQuietly ignores a
        // missing file or a failed delete.
        Path licenseFile = AppPaths.getLicenseFilePath();

        if (!AppSettings.getInstance().shouldDeleteLicenseFile())
        {
            return;
        }

        if (licenseFile == null)
        {
            return;
        }

        FileUtils.deleteQuietly(licenseFile.toFile());
    }

    @Override
    public void createExitBar(Composite parent)
    {
        parent.setLayout(LayoutFactory.create().build());

        // The exit bar holds this one push button, whose clicks go to ExitListener.
        exitButton = new Button(parent, SWT.PUSH);
        exitButton.setText("Exit Studio 3T");
        exitButton.setLayoutData(GridDataBuilder.create().build());

        exitButton.addSelectionListener(new ExitListener(this));
    }

    /**
     * True only if the user confirms with OK.
     */
    public boolean confirmExit()
    {
        return MessageDialogs.confirm(
                getShell(),
                "Leave product activation",
                "Closing this window will abort the product activation process and close the application. Do you want to leave anyway?",
                IDialogConstants.OK_LABEL);
    }
}
