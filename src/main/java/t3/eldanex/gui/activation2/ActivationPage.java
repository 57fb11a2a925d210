/*
 * Builds and drives the wizard page that explains the two activation steps and then leads to
 * login. buildContent lays out a title, an account step and a second step, plus a link to the
 * troubleshooting page; the second step is either a purchase link or a trial notice, chosen by the
 * license context. Each refresh moves focus to the dialog's Next button, resets the wizard's login
 * session and starts a background connectivity check. The check's failure is only logged.
 * Navigation is fixed: back goes to the EULA page and forward to the login page.
 */
package t3.eldanex.gui.activation2;

import com.google.common.util.concurrent.ListenableFuture;

import java.util.function.Consumer;

import javax.annotation.Nonnull;

import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.wizard.IWizardPage;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Link;
import org.pmw.tinylog.Logger;

import t3.common.c.license.LicenseApiClient;
import app.utils.AppInfo2;
import app.utils.FutureUtils;
import app.utils.gui.GridLayouts;
import t3.utils.gui.wizard.SourceDialog;
import t3.utils.gui.icons.IconKey;
import t3.utils.gui.icons.IconManager;
import t3.utils.swt.GridDataBuilder;
import t3.utils.swt.LayoutFactory;
import t3.utils.swt.UiThread;

public class ActivationPage extends BaseActivationPage {
    public ActivationPage(String pageName) {
        super(pageName);
    }

    /**
     * Future of the most recent connectivity check. It stays null until the first refresh, and
     * every refresh replaces it with a new future without cancelling the previous one.
     */
    public ListenableFuture connectivityCheck;

    @Override
    void buildContent(Composite parent) {
        //content
        Composite content = new Composite(parent, SWT.NONE);
        content.setLayout(LayoutFactory.fillDefaults().spacing(SWT.DEFAULT, 15).extendedMargins(30, 30, 30, 30).create());
        content.setLayoutData(GridDataBuilder.fillDefaults().grab(true, true).create());

        //get started area
        Composite getStartedComposite = new Composite(content, SWT.NONE);
        getStartedComposite.setLayout(LayoutFactory.fillDefaults().verticalSpacing(13).extendedMargins(0, 0, 5, 0).create());
        getStartedComposite.setLayoutData(GridDataBuilder.fillDefaults().grab(true, false).create());
        Label getStartedTitle = (Label) UiThread.createWrappedText(getStartedComposite, false);
        getStartedTitle.setText("Activate your copy of Studio 3T");
        getStartedTitle.setFont(getTitleFont());
        Label getStartedInfo = (Label) UiThread.createWrappedText(getStartedComposite, false);
        getStartedInfo.setText("Studio 3T requires a simple two-step product activation. The process is as follows:");

        //steps area
        Composite stepsComposite = new Composite(content, SWT.NONE);
        // Two-column grid: each step row holds its icon in the first column and its text in the
        // second.
        stepsComposite.setLayout(LayoutFactory.fillDefaults().numColumns(2).spacing(11, 15).create());
        stepsComposite.setLayoutData(GridDataBuilder.fillDefaults().grab(true, false).create());

        Label manIcon = new Label(stepsComposite, SWT.NONE);
        manIcon.setImage(IconManager.getIcon(IconKey.RegistrationGetStartedMan));
        Label manText = (Label) UiThread.createWrappedText(stepsComposite, false);
        manText.setText("You will need your own 3T Account - Create one now for free, or log in with an existing account.");
        UiThread.addFiller(stepsComposite, new Point(2, 1));

        // When no trial can be offered, the second step points to buying a license instead of
        // promising the trial.
        if (licenseContext.isTrialUnavailable()) {
            Label icon = new Label(stepsComposite, SWT.NONE);
            icon.setImage(IconManager.getIcon(IconKey.RegistrationGetStartedLicense));
            Link purchaseLink = new Link(stepsComposite, SWT.NONE);
            purchaseLink.setText("Need a commercial license?\n<a href=\"" + AppInfo2.PURCHASE_URL + "\">Purchase one here.</a>");
            // A bare SWT Link only raises a selection event, so this call is what makes the
            // anchor's href open in the browser.
            UiThread.openLinksInBrowser(purchaseLink);
        } else {
            Label icon = new Label(stepsComposite, SWT.NONE);
            icon.setImage(IconManager.getIcon(IconKey.RegistrationGetStartedFireworks));
            Label fireworksText = (Label) UiThread.createWrappedText(stepsComposite, false);
            fireworksText.setText("Enjoy a 30-day trial of Studio 3T Ultimate.");
            fireworksText.setLayoutData(GridDataBuilder.fillDefaults().grab(true, false).create());
        }

        //troubleshooting link
        Composite troubleshootingComposite = new Composite(content, SWT.NONE);
        troubleshootingComposite.setLayout(GridLayouts.createGridLayout(1));
        // Grabs the spare vertical space and anchors to the bottom-left, so the troubleshooting
        // link sits at the foot of the page however far the step texts wrap.
        troubleshootingComposite.setLayoutData(GridDataBuilder.fillDefaults().grab(false, true).align(SWT.LEFT, SWT.BOTTOM).create());
        createActionLink(troubleshootingComposite, null, "Troubleshooting options",
                () -> getContainer().showPage(getActivationWizard().troubleshootingPage));
    }

    @Override
    public void refresh() {
        ((SourceDialog) getActivationWizard().getContainer()).getButton(IDialogConstants.NEXT_ID).setFocus();
        // A fresh session lets LoginPollTask spot stale logins, because it discards any completion
        // whose captured session no longer equals the wizard's current one.
        getActivationWizard().resetLoginSession();

        connectivityCheck = FutureUtils.submit(() -> {
            // Runs off the UI thread through FutureUtils. The 30_000 argument is passed straight
            // to the client, and the lambda always returns null.
            new LicenseApiClient().checkConnectivity(30_000);
            return null;
        }, "License Manager connectivity check");
        // The success handler is empty, so only a failure has an effect, and that effect is
        // logging the throwable.
        FutureUtils.addCallback(connectivityCheck, (Consumer<Void>) v -> {
        }, (Consumer<Throwable>) e -> Logger.error(e));

    }

    @Override
    @Nonnull
    public PageId getPageId() {
        return PageId.ProductActivation;
    }

    @Override
    public IWizardPage getPreviousPage() {
        return getActivationWizard().eulaPage;
    }

    @Override
    public IWizardPage getNextPage() {
        return getActivationWizard().loginPage;
    }
}
