package t3.utils.gui.dialogs;

import com.google.common.base.Strings;

import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Link;
import org.eclipse.swt.widgets.Shell;

import app.utils.AppInfo;
import app.utils.FeatureFlags;
import app.utils.OperatingSystem;
import app.utils.AppInfo2;
import app.utils.gui.ImageLoader;
import t3.utils.gui.eula.EulaManager;
import t3.utils.swt.GridDataBuilder;
import t3.utils.swt.LayoutFactory;
import t3.utils.swt.TabPane;
import t3.utils.swt.UiThread;

/**
 * Displays the app's hard-coded about information and EULA.
 */
public class AboutDialog extends Dialog {
    protected Shell shell;
    /**
     * Computed once per instance as the full app name, plus a product suffix only when the ROBO
     * flag is off. Both the shell text and the title label read it.
     */
    private final String title = AppInfo.getFullName() + (FeatureFlags.ROBO.isEnabled() ? "" : " for MongoDB");
    private final String appVersion;
    private final Image icon;

    public AboutDialog(Shell parent, String appVersion) {
        super(parent);
        this.appVersion = appVersion;
        // Loaded during construction, before any widget exists, so createLogoSection can later set
        // it on the logo label.
        icon = getIconImage();
    }

    /** Opens the dialog for the running version. */
    public static void show(Shell parent) {
        // Passes the running version as its display string and blocks in open() until the dialog
        // closes.
        new AboutDialog(parent, AppInfo.getAppVersion().toVersionString()).open();
    }

    private Image getIconImage() {
        // Builds "t3/eldanex/icons/mac/256-ce.png" with ROBO on a Mac, or
        // "t3/eldanex/icons/windows/256.png" with ROBO off elsewhere; every non-Mac system uses
        // the windows folder.
        String version = "/256" + (FeatureFlags.ROBO.isEnabled() ? "-ce" : "") + ".png";
        return ImageLoader.loadImage("t3/eldanex/icons/" + (OperatingSystem.isMac() ? "mac" : "windows") + version);
    }

    @Override
    protected void configureShell(Shell newShell) {
        super.configureShell(newShell);
        newShell.setText("About " + title);
    }

    @Override
    protected Control createDialogArea(Composite parent) {
        // Replaces the layout of the composite that JFace creates with one that has 10-pixel
        // margins.
        Composite dialogComposite = (Composite) super.createDialogArea(parent);
        dialogComposite.setLayout(LayoutFactory.swtDefaults()
                .margins(10, 10)
                .create());

        TabPane tabFolder = new TabPane(dialogComposite, false);
        tabFolder.setLayoutData(GridDataBuilder.fillDefaults().align(SWT.FILL, SWT.FILL).span(1, 1)
                .grab(true, true).create());

        // Tabs appear in the order they are added, so About is the first tab shown.
        tabFolder.addTab("About", createLogoSection(tabFolder));
        tabFolder.addTab("License Agreement", createLicenseSection(tabFolder));

        return dialogComposite;
    }

    /**
     * Together with getInitialSize, this keeps the dialog at the single size computed there.
     */
    protected boolean isResizable() {
        return false;
    }

    private Composite createLogoSection(Composite parent) {
        Composite logoComposite = new Composite(parent, SWT.NONE);
        GridLayout logoCompositeLayout = LayoutFactory.swtDefaults()
                .numColumns(1)
                .equalWidth(false)
                .create();
        logoComposite.setLayout(logoCompositeLayout);

        Label logoLabel = new Label(logoComposite, SWT.NONE);
        logoLabel.setImage(icon);
        logoLabel.setLayoutData(GridDataBuilder.fillDefaults().align(SWT.CENTER, SWT.FILL).create());

        Label titleLabel = new Label(logoComposite, SWT.CENTER | SWT.WRAP);
        titleLabel.setLayoutData(GridDataBuilder.fillDefaults().align(SWT.CENTER, SWT.BOTTOM).create());
        // SWT labels treat a single ampersand as a mnemonic marker, so each one is doubled to show
        // literally. A null title becomes empty, which leaves a space followed by the version.
        String text = Strings.nullToEmpty(title).replaceAll("&", "&&");
        titleLabel.setText(text + " " + appVersion);

        Link licenseLink = new Link(logoComposite, SWT.NONE);
        String copyrightString = "© 2025 Acme Tools";
        // With ROBO on, the text has no anchor, so there is no link segment on which the selection
        // listener could fire.
        if (FeatureFlags.ROBO.isEnabled()) {
            licenseLink.setText(copyrightString);
        } else {
            // The href is a placeholder; AboutLinkListener opens AppInfo2.linkTarget whatever
            // the href says.
            licenseLink.setText(copyrightString + " <a href=\"#internal-link\">" + AppInfo2.linkText + "</a>");
        }
        licenseLink.setLayoutData(GridDataBuilder.swtDefaults()
                .grab(true, false)
                .align(SWT.CENTER, SWT.CENTER)
                .create()
        );
        licenseLink.addSelectionListener(new AboutLinkListener(this));

        return logoComposite;
    }

    private Composite createLicenseSection(Composite parent) {
        Composite eulaComposite = new Composite(parent, SWT.NONE);
        GridData eulaCompositeGirdData = GridDataBuilder.fillDefaults().align(SWT.FILL, SWT.FILL).grab(true, true).create();
        eulaComposite.setLayoutData(eulaCompositeGirdData);
        // Two unequal columns, laid out for whatever controls EulaManager adds to this composite.
        GridLayout rendererLayout = LayoutFactory.swtDefaults().numColumns(2).equalWidth(false).create();
        eulaComposite.setLayout(rendererLayout);

        EulaManager.getInstance().createEulaText(eulaComposite);

        return eulaComposite;
    }

    @Override
    protected void createButtonsForButtonBar(Composite parent) {
        // Only OK is created, so the dialog has no Cancel button; OK is the default button.
        createButton(parent, IDialogConstants.OK_ID, IDialogConstants.OK_LABEL, true);
    }

    @Override
    protected Point getInitialSize() {
        // The base size is 600 by 475, or 450 high on a Mac, and both numbers are scaled through
        // UiThread before use.
        int hintHeight = OperatingSystem.isMac() ? 450 : 475;
        return new Point(
                UiThread.scaleX(600),
                UiThread.scaleY(hintHeight)
        );
    }

}
