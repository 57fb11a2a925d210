/*
 * Builds a static finish page warning that the license is in use on too many computers. It offers
 * a mail link to support, a separator and a notice about buying a license or using the community
 * edition. All text is fixed when buildContent runs, so the trial sentence reflects the license
 * state at that moment and is never refreshed. Previous and next pages are both null.
 */
package t3.eldanex.gui.activation2;

import javax.annotation.Nonnull;

import org.eclipse.jface.wizard.IWizardPage;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Link;

import app.utils.AppInfo;
import app.utils.AppInfo2;
import t3.utils.gui.icons.IconKey;
import t3.utils.gui.icons.IconManager;
import t3.utils.swt.GridDataBuilder;
import t3.utils.swt.LayoutFactory;
import t3.utils.swt.UiThread;

public class WarningPage extends BaseActivationPage {
    public WarningPage(String pageName) {
        super(pageName);
    }

    @Override
    void buildContent(Composite parent) {
        // ------------------------------------------ page  -----------------------------------------------------------
        Composite content = new Composite(parent, SWT.NONE);
        content.setLayout(LayoutFactory.fillDefaults().extendedMargins(30, 30, 30, 0).spacing(0, 15).create());
        content.setLayoutData(GridDataBuilder.fillDefaults().grab(true, false).create());

        // ------------------------------------------ title area -------------------------------------------------------
        Composite titleComposite = new Composite(content, SWT.NONE);
        titleComposite.setLayout(LayoutFactory.fillDefaults().numColumns(2).create());
        titleComposite.setLayoutData(GridDataBuilder.fillDefaults().grab(true, false).create());

        // icon
        Composite iconComposite = new Composite(titleComposite, SWT.NONE);
        iconComposite.setLayout(LayoutFactory.fillDefaults().create());
        iconComposite.setLayoutData(GridDataBuilder.fillDefaults().align(SWT.CENTER, 128).create());
        Label icon = new Label(iconComposite, SWT.NONE);
        icon.setImage(IconManager.getIcon(IconKey.RegistrationWarningWithOk));

        // text
        Composite titleAndWarnComposite = new Composite(titleComposite, SWT.NONE);
        titleAndWarnComposite.setLayout(LayoutFactory.fillDefaults().create());
        titleAndWarnComposite.setLayoutData(GridDataBuilder.fillDefaults().grab(true, true).create());
        Label title = (Label) UiThread.createWrappedText(titleAndWarnComposite, false);
        title.setText("Activation completed with warning");
        title.setFont(getTitleFont());
        // In these pages, createWrappedText with true is always cast to Link and with false to
        // Label, and this cast relies on that pairing.
        Link link = (Link) UiThread.createWrappedText(titleAndWarnComposite, true);
        // The mailto anchor goes through the same openLinksInBrowser call as the web links, so the
        // mail address is handed to that opener too.
        link.setText("Your license is being used on too many computers. Please <a href=\"mailto:" + AppInfo2.SUPPORT_EMAIL + "\">contact our customer support</a> to resolve this issue. ");
        UiThread.openLinksInBrowser(link);

        // ------------------------------------------ content area -----------------------------------------------------
        UiThread.createSeparator(content);
        Composite pContent = new Composite(content, SWT.NONE);
        pContent.setLayout(LayoutFactory.fillDefaults().create());
        pContent.setLayoutData(GridDataBuilder.fillDefaults().grab(true, true).create());
        // Computed once here. During a trial the notice has two parts; otherwise only the License
        // Manager and community sentence appears.
        String info = buildTrialNotice();

        Link infoLink = (Link) UiThread.createWrappedText(pContent, true);
        infoLink.setLayoutData(GridDataBuilder.fillDefaults().grab(true, false).create());
        infoLink.setText(info);
        UiThread.openLinksInBrowser(infoLink);


    }

    /**
     * Concatenates the notice as Link markup. The trial sentence is added only when the current
     * context is a trial, and it ends with a space so the next sentence stays separated. The
     * sentence with the License Manager and community download links is always appended.
     */
    private static String buildTrialNotice() {
        String part34 = "";
        if (AppInfo.getCurrentContext().isTrial()) {
            part34 += "When your free trial ends, you won't be able to use the application unless you purchase a Studio 3T license. ";
        }
        part34 +=
                "To continue enjoying all the features you've experienced, please visit the <a href=\"" + AppInfo2.LICENSE_MANAGER_URL +
                        "\">License Manager</a> to buy your license. " + "If you're looking for a free tool, you can download <a href=\"" +
                        AppInfo2.COMMUNITY_EDITION_URL + "\">Studio 3T Community Edition</a>.";

        return part34;
    }

    @Override
    @Nonnull
    public PageId getPageId() {
        // Shares the Finish id with SuccessPage2 and NoLicensePage, so the id alone does not tell
        // these pages apart.
        return PageId.Finish;
    }

    @Override
    public IWizardPage getPreviousPage() {
        return null;
    }

    @Override
    public IWizardPage getNextPage() {
        return null;
    }
}
