/*
 * Shows the activation success result. buildContent lays out a header with thank-you and trial
 * text plus a machine-limit notice. refresh rewrites those texts from the installed license and
 * usage state and lays the page out again. The fields hold the widgets that refresh changes, so
 * buildContent must run first. It is a terminal page with neither Back nor Next.
 */
package t3.eldanex.gui.activation2;

import javax.annotation.Nonnull;

import org.eclipse.jface.wizard.IWizardPage;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Link;

import t3.common.license.AppContext;
import app.utils.AppInfo;
import app.utils.AppInfo2;
import t3.utils.swt.GridDataBuilder;
import t3.utils.swt.LayoutFactory;
import t3.utils.swt.UiThread;
import t3.utils.gui.icons.IconKey;
import t3.utils.gui.icons.IconManager;

public class SuccessPage extends BaseActivationPage
{
    /**
     * Layout root, laid out again at the end of refresh.
     */
    private Composite contentArea;
    private Label thankYouLabel;
    private Label trialLabel;
    private Link machineLimitLink;

    public SuccessPage(String pageTitle)
    {
        super(pageTitle);
    }

    @Override
    void buildContent(Composite parent)
    {
        contentArea = new Composite(parent, SWT.NONE);
        contentArea.setLayout(LayoutFactory.create().margins(30, 30, 30, 0).spacing(0, 15).build());
        contentArea.setLayoutData(GridDataBuilder.create().grab(true, true).build());

        final Composite headerContainer = new Composite(contentArea, SWT.NONE);
        headerContainer.setLayout(LayoutFactory.create().columns(2).build());
        headerContainer.setLayoutData(GridDataBuilder.create()
                .align(SWT.FILL, SWT.BEGINNING).grab(true, false).build());
        {
            final Composite iconContainer = new Composite(headerContainer, SWT.NONE);
            iconContainer.setLayout(LayoutFactory.create().build());
            iconContainer.setLayoutData(GridDataBuilder.create()
                    .align(SWT.CENTER, SWT.TOP).build());

            final Label iconLabel = new Label(iconContainer, SWT.NONE);
            iconLabel.setImage(IconManager.getIcon(IconKey.RegistrationSuccessWithWarning));

            final Composite headerLabelsContainer = new Composite(headerContainer, SWT.NONE);
            headerLabelsContainer.setLayout(LayoutFactory.create().build());
            headerLabelsContainer.setLayoutData(GridDataBuilder.create().grab(true, true).build());

            thankYouLabel = (Label) UiThread.createText(headerLabelsContainer, false);
            thankYouLabel.setText("Thank you for activating Studio 3T");
            thankYouLabel.setFont(getTitleFont());

            trialLabel = (Label) UiThread.createText(headerLabelsContainer, false);
            // Overwritten or hidden by refresh.
            trialLabel.setText("Your 30-day full product trial is now active. Switch to Free at any time by disabling your trial in the profile area of the Preferences.");
        }

        UiThread.addSeparator(contentArea);

        final Composite machineLimitComposite = new Composite(contentArea, SWT.NONE);
        machineLimitComposite.setLayout(LayoutFactory.create().build());
        machineLimitComposite.setLayoutData(GridDataBuilder.create().grab(true, true).build());

        machineLimitLink = (Link) UiThread.createText(machineLimitComposite, true);
        // The anchor's href is a mailto address built from the support email constant.
        machineLimitLink.setText("You have activated your last Studio 3T instance. Please note that logging into a further VM or machine will mean you are limited to using the Free edition only. Please <a href=\"mailto:"
                + AppInfo2.SUPPORT_EMAIL + "\">contact us</a> if you have any questions.");
        UiThread.openLinksInBrowser(machineLimitLink);
    }

    @Override
    public void refresh()
    {
        final AppContext appContext = AppInfo.getLicense();

        // Evaluation licenses get no edition suffix, so the title then ends in a space.
        thankYouLabel.setText("Thank you for activating Studio 3T " + (appContext.isEvaluation() ? "" : appContext.getEdition().displayString()));

        // Trial usage keeps the label and replaces its text with the trial wording.
        if(AppInfo.getUsage().isTrial())
            trialLabel.setText("Your 14-day trial is now active and you will get to experience all the features of Studio 3T for the duration of the trial.");
        else
        {
            // Hidden and excluded from the grid so no empty row remains; the cast assumes the
            // label carries GridData.
            trialLabel.setVisible(false);
            ((GridData)trialLabel.getLayoutData()).exclude = true;
        }

        // Replaces the notice text set in buildContent on every refresh.
        machineLimitLink.setText("You have reached the limit of machines Studio 3T can be used on. Please note that logging into a new VM or machine will not work. Please <a href=\"mailto:" + AppInfo2.SUPPORT_EMAIL + "\">contact us</a> if you have any questions.");

        // Deep layout so changed wrap lengths and the excluded label take effect.
        contentArea.layout(true, true);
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
        // No Back, since activation is complete.
        return null;
    }

    @Override
    public IWizardPage getNextPage()
    {
        return null;
    }
}
