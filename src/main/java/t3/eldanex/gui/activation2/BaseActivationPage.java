package t3.eldanex.gui.activation2;

import org.eclipse.jface.wizard.IWizardContainer;
import org.eclipse.jface.wizard.WizardPage;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.StyledText;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Link;

import app.utils.gui.FontFactory;
import app.utils.gui.ThemeFont;
import t3.common.license.LicenseSession;
import t3.eldanex.gui.activation.ActivationWizard;
import t3.utils.gui.icons.IconKey;
import t3.utils.gui.icons.IconManager;

/**
 * A page of the activation wizard: builds its content once, refreshes it each time it is shown,
 * and offers the title font and the action rows the pages share.
 */
public abstract class BaseActivationPage extends WizardPage {

    /**
     * The licensing state the pages read, such as whether a trial can be started.
     */
    protected final LicenseSession licenseContext = new LicenseSession();

    protected BaseActivationPage(String pageName) {
        super(pageName);
    }

    /**
     * Called once, from createControl, with a one-column composite that has no margins.
     */
    abstract void buildContent(Composite parent);

    public abstract PageId getPageId();

    /**
     * Brings the page up to date; called each time the page is shown.
     */
    public void refresh() {
    }

    /**
     * The page composite has no margins, so each page's content sets its own.
     */
    @Override
    public void createControl(Composite parent) {
        Composite page = new Composite(parent, SWT.NONE);
        GridLayout layout = new GridLayout(1, false);
        layout.marginWidth = 0;
        layout.marginHeight = 0;
        page.setLayout(layout);
        buildContent(page);
        setControl(page);
    }

    @Override
    public void setVisible(boolean visible) {
        // refresh runs before the page becomes visible, so it never shows stale content. Hiding
        // the page doesn't refresh it.
        if (visible) {
            refresh();
        }
        super.setVisible(visible);
    }

    /**
     * Re-declared so the page's timer tasks in this package can ask it.
     */
    @Override
    protected boolean isCurrentPage() {
        return super.isCurrentPage();
    }

    /**
     * Re-declared public so the page's timer tasks can move the wizard on.
     */
    @Override
    public IWizardContainer getContainer() {
        return super.getContainer();
    }

    public ActivationWizard getActivationWizard() {
        return (ActivationWizard) getWizard();
    }

    Font getTitleFont() {
        // Uses the shell's display, so this works only once the page's control exists.
        return FontFactory.getFont(ThemeFont.IN_APP_REGISTRATION_DIALOG_TITLE_FONT, getShell().getDisplay());
    }

    /**
     * Takes the remaining height below the content, so the content stays at the top.
     */
    void createFooter(Composite parent) {
        Composite footer = new Composite(parent, SWT.NONE);
        // An empty composite that grabs the spare vertical space, so the rows above it stay at the
        // top.
        footer.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
    }

    /**
     * A row of an optional icon and a link that runs the action.
     */
    void createActionLink(Composite parent, IconKey icon, String text, Runnable action) {
        Composite row = new Composite(parent, SWT.NONE);
        // One column without an icon, two with one.
        GridLayout layout = new GridLayout(icon == null ? 1 : 2, false);
        layout.marginWidth = 0;
        layout.marginHeight = 0;
        layout.horizontalSpacing = 10;
        row.setLayout(layout);
        if (icon != null) {
            Label iconLabel = new Label(row, SWT.NONE);
            iconLabel.setImage(IconManager.getIcon(icon));
            iconLabel.setLayoutData(new GridData(SWT.CENTER, SWT.CENTER, false, false));
        }
        Link link = new Link(row, SWT.NONE);
        // The whole text is the link, and selecting it runs the action through PageActionListener.
        link.setText("<a>" + text + "</a>");
        link.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));
        link.addSelectionListener(new PageActionListener(this, action));
    }

    /**
     * Does the same as createActionLink.
     */
    void addOptionRow(Composite parent, IconKey icon, String text, Runnable action) {
        createActionLink(parent, icon, text, action);
    }

    /**
     * A read-only, wrapping text filling the parent's width.
     */
    StyledText createStyledText(Composite parent, String text) {
        StyledText styledText = new StyledText(parent, SWT.WRAP | SWT.READ_ONLY);
        styledText.setEditable(false);
        styledText.setText(text);
        // Takes the parent's background so the text doesn't look like an input field.
        styledText.setBackground(parent.getBackground());
        styledText.setLayoutData(new GridData(SWT.FILL, SWT.TOP, true, false));
        return styledText;
    }

    /**
     * Lets a page add its own widgets to a part of its content; adds nothing by default.
     */
    void addExtraContent(Composite parent) {
    }
}
