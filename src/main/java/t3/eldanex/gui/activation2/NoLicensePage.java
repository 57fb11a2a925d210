/*
 * Builds the page shown when no active license is found. It has a warning header, link rows for
 * support, purchase and the community download, and a log-out link, followed by a notice panel for
 * each license context of the supported type. The log-out action signs the user out, reloads
 * license state, refreshes the main window if one exists and returns to the activation page. The
 * page id is Finish and there is no next page.
 */
package t3.eldanex.gui.activation2;

import org.eclipse.jface.wizard.IWizardPage;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Link;
import org.jetbrains.annotations.NotNull;

import app.eldanex.gui.AppWindow;
import app.utils.AppInfo;
import app.utils.AppInfo2;
import app.utils.gui.FontFactory;
import app.utils.gui.ThemeFont;
import t3.utils.gui.license.LicenseHelper;
import t3.utils.gui.wizard.SourceDialog;
import t3.utils.gui.icons.IconKey;
import t3.utils.gui.icons.IconManager;
import t3.utils.swt.GridDataBuilder;
import t3.utils.swt.LayoutFactory;
import t3.utils.swt.UiThread;

public class NoLicensePage extends BaseActivationPage {
    public NoLicensePage(String pageName) {
        super(pageName);
    }

    @Override
    void buildContent(Composite parent) {
        // Log-out action, run only when the log-out link is selected. The reload comes after
        // sign-out and the window refresh after the reload, so the window shows the state without
        // the account.
        createNoLicenseContent(parent, () -> {
            LicenseHelper.getAccountManager().logUserOut();
            AppInfo.reloadLicense();

            AppWindow appWindow = AppWindow.getInstance();
            // AppWindow.getInstance() may return null here; the refresh is then skipped and
            // navigation still happens.
            if (appWindow != null) {
                appWindow.refreshAll();
            }

            // Goes back to the activation page, as getPreviousPage defines, so the user can
            // activate again. Nothing happens if it yields null.
            final IWizardPage previousPage = getPreviousPage();
            if (previousPage != null) {
                ((SourceDialog) getContainer()).showPage(previousPage);
            }
        });
        // One notice per licence the program knows, in display order.
        for (t3.common.licensing.AppContext license : LicenseHelper.getLicenses(true)) {
            // getLicenses(true) yields the licensing AppContext type. Only entries that are also
            // the license-package AppContext get a panel, and each panel reloads license state
            // through its callback. Other entries are skipped silently.
            if (license instanceof t3.common.license.AppContext) {
                t3.utils.gui.license.LicenseNoticePanel.create(parent, (t3.common.license.AppContext) license, AppInfo::reloadLicense);
            }
        }
    }


    /**
     * Builds a two-column warning header in parent and a separate composite of option rows, also
     * directly in parent. Only the header composite is returned, so callers that size or dispose
     * the result do not reach the link rows.
     */
    public Composite createNoLicenseContent(Composite parent, Runnable onLogOut) {
        //first row, the image warning and the text
        Composite content = new Composite(parent, SWT.WRAP);
        content.setLayout(LayoutFactory.swtDefaults().extendedMargins(20, 20, 20, 20).margins(0, 0).spacing(20, 15).numColumns(2).create());
        content.setLayoutData(GridDataBuilder.fillDefaults().grab(true, false).create());

        //warning image
        Label image = new Label(content, SWT.NONE);
        // The icon spans three rows of the two-column grid, so the title and the warning text
        // stack in the right column beside it.
        image.setLayoutData(GridDataBuilder.swtDefaults().align(SWT.CENTER, 1).span(1,3).create());
        image.setImage(IconManager.getIcon(IconKey.WarningBig));

        //warning text
        Label title = new Label(content, SWT.WRAP);
        title.setLayoutData(GridDataBuilder.fillDefaults().grab(true, false).create());
        title.setText("No active license detected");
        title.setFont(FontFactory.getFont(ThemeFont.IN_APP_REGISTRATION_DIALOG_TITLE_FONT, UiThread.getDisplay()));

        Link warningInfo = new Link(content, SWT.WRAP);
        warningInfo.setLayoutData(GridDataBuilder.fillDefaults().grab(true, false).create());
        warningInfo.setText("You currently have no active " + "Studio 3T" + " license.");


        Composite iconAndMoreInfoLinksComposite = new Composite(parent, SWT.NONE);
        iconAndMoreInfoLinksComposite.setLayout(LayoutFactory.swtDefaults().extendedMargins(20, 20, 0, 0).horizontalSpacing(10).numColumns(1).create());
        iconAndMoreInfoLinksComposite.setLayoutData(GridDataBuilder.fillDefaults().grab(true, false).create());

        //three options, contact support, purchase new license, community edition

        //contact support
        addSupportLink(iconAndMoreInfoLinksComposite);

        //purchase new license
        addPurchaseLink(iconAndMoreInfoLinksComposite);

        //community edition
        addCommunityLink(iconAndMoreInfoLinksComposite);

        //logout option
        addLogOutLink(onLogOut, iconAndMoreInfoLinksComposite);

        return content;
    }

    /**
     * Log-out row: an icon plus a link with no href. Selecting it runs onLogOut through
     * RunOnSelectListener instead of opening a browser, and a null onLogOut makes the link do
     * nothing.
     */
    private void addLogOutLink(Runnable onLogOut, Composite iconAndMoreInfoLinksComposite) {
        //composite with logout option and button
        Composite logoutGroup = new Composite(iconAndMoreInfoLinksComposite, SWT.NONE);
        logoutGroup.setLayout(LayoutFactory.swtDefaults().margins(0, 0).horizontalSpacing(10).numColumns(2).create());
        Label logoutIcon = new Label(logoutGroup, SWT.NONE);
        logoutIcon.setImage(IconManager.getIcon(IconKey.LogOut));
        logoutIcon.setLayoutData(GridDataBuilder.fillDefaults().grab(true, false).align(SWT.CENTER, SWT.CENTER).create());
        Link logoutLink = new Link(logoutGroup, SWT.WRAP);
        logoutLink.setText("<a>Log out and re-activate " + AppInfo.getProductName() + "</a>");
        logoutLink.setLayoutData(GridDataBuilder.fillDefaults().align(SWT.FILL, SWT.CENTER).grab(true, false).create());
        logoutLink.addSelectionListener(new RunOnSelectListener(this, onLogOut));
    }

    private void addCommunityLink(Composite iconAndMoreInfoLinksComposite) {
        /* studio 3t community */
        String baseUrl = "<a href=\"";
        String linkTitle = "\">Download the non-commercial Studio 3T Community Edition</a>\n";
        String link = baseUrl + AppInfo2.COMMUNITY_EDITION_URL + linkTitle;
        addOptionRow(iconAndMoreInfoLinksComposite, IconKey.Download_BW, link);
    }

    private void addPurchaseLink(Composite iconAndMoreInfoLinksComposite) {
        /* purchase link */
        String baseUrl = "<a href=\"";
        String linkTitle = "\">Purchase a new license</a>\n";
        // Produces the markup <a href="URL">Purchase a new license</a> by plain concatenation, and
        // addOptionRow turns it into a clickable row.
        String link = baseUrl + AppInfo2.PURCHASE_URL + linkTitle;
        addOptionRow(iconAndMoreInfoLinksComposite, IconKey.Purchase, link);
    }

    private void addSupportLink(Composite iconAndMoreInfoLinksComposite) {
        /* contact support */
        String baseUrl = "<a href=\"";
        String linkTitle = "\">Contact support</a>";
        String link = baseUrl + AppInfo2.SUPPORT_URL + linkTitle;
        addOptionRow(iconAndMoreInfoLinksComposite, IconKey.Link, link);
    }

    /**
     * Shared row builder: a two-column composite with the icon on the left and a Link on the
     * right. rowTitle must be Link markup, and every anchor in it opens in the browser.
     */
    private void addOptionRow(Composite iconAndMoreInfoLinksComposite, IconKey key, String rowTitle) {
        Composite row = new Composite(iconAndMoreInfoLinksComposite, SWT.NONE);
        row.setLayout(LayoutFactory.swtDefaults().margins(0, 0).horizontalSpacing(10).numColumns(2).create());

        Label icon = new Label(row, SWT.NONE);
        icon.setImage(IconManager.getIcon(key));
        icon.setLayoutData(GridDataBuilder.fillDefaults().grab(true, false).align(SWT.CENTER, SWT.CENTER).create());

        Link link = new Link(row, SWT.NONE);
        link.setText(rowTitle);
        link.setLayoutData(GridDataBuilder.fillDefaults().align(SWT.FILL, SWT.CENTER).grab(true, false).create());
        UiThread.openLinksInBrowser(link);
    }

    @Override
    @NotNull
    public PageId getPageId() {
        // Reports Finish, the same id SuccessPage2 and WarningPage return.
        return PageId.Finish;
    }

    @Override
    public IWizardPage getPreviousPage() {
        return getActivationWizard().activationPage;
    }

    @Override
    public IWizardPage getNextPage() {
        return null;
    }
}
