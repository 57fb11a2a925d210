/*
 * Shows the activation failure result. buildContent lays out a warning header, recovery actions
 * and a support-report link. refresh rewrites the status sentence with the most specific reason it
 * can find: first from the activation page's connectivity check future, then from the usage status
 * reason in AppInfo. Back always returns to the activation page and there is no Next.
 */
package t3.eldanex.gui.activation2;

import com.google.common.util.concurrent.ListenableFuture;

import java.net.MalformedURLException;
import java.util.concurrent.ExecutionException;

import javax.annotation.Nonnull;

import org.eclipse.jface.wizard.IWizardPage;
import org.eclipse.swt.SWT;
import org.eclipse.swt.program.Program;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Link;

import t3.common.license.UsageStatus;
import app.utils.AppInfo;
import app.utils.AppInfo2;
import t3.utils.swt.GridDataBuilder;
import t3.utils.swt.LayoutFactory;
import t3.utils.swt.UiThread;
import t3.utils.gui.dialogs.support.ReportGenerator;
import t3.utils.gui.dialogs.support.TreeParent;
import t3.utils.gui.icons.IconKey;
import t3.utils.gui.icons.IconManager;

public class FailurePage extends BaseActivationPage
{
    /**
     * Kept so refresh can replace the text set in buildContent.
     */
    private Label statusLabel;

    public FailurePage(String pageTitle)
    {
        super(pageTitle);
    }

    @Override
    void buildContent(Composite parent)
    {
        final Composite composite = new Composite(parent, SWT.NONE);
        composite.setLayout(LayoutFactory.create().margins(30, 30, 30, 0).spacing(0, 15).build());
        composite.setLayoutData(GridDataBuilder.create().grab(true, true).build());

        final Composite headerContainer = new Composite(composite, SWT.NONE);
        headerContainer.setLayout(LayoutFactory.create().columns(2).build());
        headerContainer.setLayoutData(GridDataBuilder.create().grab(true, false).build());
        {
            final Label iconLabel = new Label(headerContainer, SWT.NONE);
            iconLabel.setImage(IconManager.getIcon(IconKey.RegistrationWarning));

            final Composite headerLabelsContainer = new Composite(headerContainer, SWT.NONE);
            headerLabelsContainer.setLayout(LayoutFactory.create().verticalSpacing(5).build());
            headerLabelsContainer.setLayoutData(GridDataBuilder.create().grab(true, true).build());

            // createText with false is cast to Label here, and with true to Link further down.
            final Label titleLabel = (Label) UiThread.createText(headerLabelsContainer, false);
            titleLabel.setText("There was a problem activating Studio 3T");
            titleLabel.setFont(getTitleFont());

            statusLabel = (Label) UiThread.createText(headerLabelsContainer, false);
            statusLabel.setText("We encountered a problem during the product activation. To try again, click Back to restart the process.");
        }

        UiThread.addSeparator(composite);

        final Label optionsText = (Label) UiThread.createText(composite, false);
        optionsText.setText("Should the issue persist, please contact your network administrator or try one of the following options:");

        final Composite actionLabelsComposite = new Composite(composite, SWT.NONE);
        actionLabelsComposite.setLayout(LayoutFactory.create().verticalSpacing(5).build());

        addOptionRow(actionLabelsComposite,
                IconKey.CogWheel,
                "Change network proxy settings",
                () -> TreeParent.openProxySettings(getShell()));
        addOptionRow(actionLabelsComposite,
                IconKey.CogWheel,
                "Activate a legacy license",
                () ->
                {
                    // After a successful import the wizard jumps to the legacy-license result
                    // page; on failure or cancel this page stays shown.
                    if(getActivationWizard().importLicense())
                        getContainer().showPage(getActivationWizard().legacyLicensePage);
                });
        addOptionRow(actionLabelsComposite,
                IconKey.Help,
                "Troubleshoot activation issues",
                () -> Program.launch(AppInfo2.TROUBLESHOOTING_LINK.toUrl()));

        UiThread.addSeparator(composite);

        final Composite linkLabelComposite = new Composite(composite, SWT.NONE);
        linkLabelComposite.setLayout(LayoutFactory.create().verticalSpacing(15).build());
        linkLabelComposite.setLayoutData(GridDataBuilder.create().grab(true, true).build());

        final Link link = (Link) UiThread.createText(linkLabelComposite, true);
        link.setText("Alternatively, generate the report with the link below and attach it to the <a>technical support request</a> for help.");
        // Clicking the anchor in the text opens the support request URL through
        // SupportLinkListener.
        link.addSelectionListener(new SupportLinkListener(this));

        addOptionRow(linkLabelComposite,
                IconKey.GenerateDocumentation,
                        "Generate report",
                        () ->
                        {
                            // Checked failures from report generation are rethrown wrapped in
                            // RuntimeException.
                            try
                            {
                                ReportGenerator.generateReport(getShell(),null);
                            }
                            catch (MalformedURLException | InterruptedException | ExecutionException e)
                            {
                                throw new RuntimeException(e);
                            }
                        });
    }

    @Override
    public void refresh()
    {
        // Null means no reason has been found yet; every reason starts with ": " so it splices
        // into the sentence below.
        String errorReason = null;
        try
        {
            final ListenableFuture connectivityCheck =
                    getActivationWizard().activationPage.connectivityCheck;

            // get is called only on a finished future, so refresh never blocks; a check still
            // running falls through to the license status.
            if(connectivityCheck.isDone())
            {
                // A failed check throws here, and any exception in this block, including one from
                // the lookup itself, selects the connection message.
                connectivityCheck.get();
            }
        }
        catch(Exception e)
        {
            errorReason = ": Unable to connect to the authentication server";
        }

        if(errorReason == null)
        {
            final UsageStatus status = AppInfo.getUsage().getStatus();
            // Example: reason NO_SEAT gives "...product activation: No more seats available. To
            // try again...", while any unlisted reason maps to "" and leaves the plain sentence.
            errorReason = switch (status.getReason())
            {
                case LICENSE_EXPIRED -> ": License not yet installed or expired";
                case USAGE_TOKEN_EXPIRED -> ": Usage token expired";
                case MACHINE_LIMIT_REACHED -> ": Machine limit reached";
                case NO_SEAT -> ": No more seats available";
                case DISABLED_BY_USER -> ": License disabled by user";
                case USAGE_DENIED_UNKNOWN_REASON -> ": Unknown reason";
                case DEPRECATED_LICENSE_TYPE -> ": Deprecated license type";
                default -> "";
            };
        }

        statusLabel.setText("We encountered a problem during the product activation" + errorReason + ". To try again, click Back to restart the process.");
        // Lays out from the great-grandparent (header labels, header, main composite) so the
        // longer wrapped text gets room.
        statusLabel.getParent().getParent().getParent().layout(true, true);
    }

    @Nonnull
    @Override
    public PageId getPageId()
    {
        return PageId.Finish;
    }

    @Override
    public IWizardPage getPreviousPage()
    {
        // Back leads to the activation page to restart the process, as the status text says.
        return getActivationWizard().activationPage;
    }

    @Override
    public IWizardPage getNextPage()
    {
        // A result page, so there is no Next.
        return null;
    }
}
