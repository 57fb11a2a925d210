/*
 * Offers recovery options for activation problems: proxy settings, legacy license import, a
 * troubleshooting guide and a support contact. Each is an icon row whose click runs its callback.
 * The page shares the ProductActivation page id with the activation page, returns there on Back
 * and has no Next. A successful legacy import jumps to the legacy-license result page.
 */
package t3.eldanex.gui.activation2;

import javax.annotation.Nonnull;

import org.eclipse.jface.wizard.IWizardPage;
import org.eclipse.swt.SWT;
import org.eclipse.swt.program.Program;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;

import app.utils.AppInfo2;
import t3.utils.links.CsvOptionsPanel;
import t3.utils.swt.GridDataBuilder;
import t3.utils.swt.LayoutFactory;
import t3.utils.swt.UiThread;
import t3.utils.gui.dialogs.support.TreeParent;
import t3.utils.gui.icons.IconKey;

public class TroubleshootingPage extends BaseActivationPage
{
    public TroubleshootingPage(String pageTitle)
    {
        super(pageTitle);
    }

    @Nonnull
    @Override
    public PageId getPageId()
    {
        return PageId.ProductActivation;
    }

    @Override
    void buildContent(Composite parent)
    {
        final Composite composite = new Composite(parent, SWT.NONE);
        composite.setLayout(LayoutFactory.create().spacing(0, 10).margins(30, 30, 30, 0).build());
        // Grabs width only, so the block stays at the top instead of filling the page height.
        composite.setLayoutData(GridDataBuilder.create().grab(true, false).build());

        final Label header = (Label) UiThread.createText(composite, false);
        header.setText("Troubleshooting options");
        header.setFont(getTitleFont());

        final Label description = (Label) UiThread.createText(composite, false);
        description.setText("If you are using a legacy license or require a proxy server to connect, please choose the appropriate option below.");

        final Composite optionsComposite = new Composite(composite, SWT.NONE);
        optionsComposite.setLayout(LayoutFactory.create().spacing(0, 5).build());
        optionsComposite.setLayoutData(GridDataBuilder.create().grab(true, false).build());

        addOptionRow(optionsComposite,
                IconKey.CogWheel,
                "Configure my network proxy settings",
                () -> TreeParent.openProxySettings(getShell()));

        addOptionRow(optionsComposite,
                IconKey.CogWheel,
                "Activate Studio 3T using a legacy license",
                () ->
                {
                    // importLicense gives false for an administrator-managed license or a
                    // cancelled dialog, leaving this page shown.
                    if(getActivationWizard().importLicense())
                        getContainer().showPage(getActivationWizard().legacyLicensePage);
                });

        addOptionRow(optionsComposite,
                IconKey.Help,
                "Troubleshoot the most common activation issues",
                () -> Program.launch(AppInfo2.TROUBLESHOOTING_LINK.toUrl()));

        addOptionRow(optionsComposite,
                IconKey.Help,
                "Contact support",
                () ->
                    Program.launch(CsvOptionsPanel.builder()
                            .source("email-verification-dialog")
                            .medium("link")
                            .content("contact-support")
                            .toUrl())
        );
    }

    @Override
    public IWizardPage getPreviousPage()
    {
        // Back returns to the activation page rather than to the page before this one in the
        // wizard list.
        return getActivationWizard().activationPage;
    }

    @Override
    public IWizardPage getNextPage()
    {
        // No Next page, so the flow ends here unless an option navigates elsewhere.
        return null;
    }
}
