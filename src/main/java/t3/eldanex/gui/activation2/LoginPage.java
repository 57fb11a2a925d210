package t3.eldanex.gui.activation2;

import java.util.Timer;

import javax.annotation.Nonnull;

import org.eclipse.jface.wizard.IWizardPage;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Link;
import org.eclipse.swt.widgets.ProgressBar;

import t3.common.account.AccountManager;

/**
 * Signs the user in to their account: each time the page is shown a sign-in attempt starts in the
 * background, and once the sign-in service accepted it the wizard moves on.
 */
public class LoginPage extends BaseActivationPage {

    /**
     * The busy bar shown while a sign-in attempt runs.
     */
    static final class Progress {

        private final ProgressBar bar;

        Progress(ProgressBar bar) {
            // start and stop skip a disposed bar, so they can run after the page is gone.
            this.bar = bar;
        }

        void start() {
            if (!bar.isDisposed()) {
                bar.setVisible(true);
            }
        }

        void stop() {
            if (!bar.isDisposed()) {
                bar.setVisible(false);
            }
        }
    }

    final AccountManager accountManager = AccountManager.INSTANCE;

    /**
     * The timer thread is a daemon, so it doesn't keep the application running. Its tasks run one
     * after another on that thread, never on the UI thread.
     */
    private final Timer timer = new Timer("Activation login", true);

    Label browserInfo;
    Progress progressIndicator;
    /**
     * Volatile, so values stay visible across the UI thread and the timer thread that runs the
     * poll task.
     */
    volatile boolean loginDone;
    volatile boolean loggedIn;

    public LoginPage(String pageName) {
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
        title.setText("Log in to your account");
        title.setFont(getTitleFont());

        browserInfo = new Label(content, SWT.WRAP);
        browserInfo.setText("Complete the log-in in your browser, then come back here.");
        browserInfo.setLayoutData(new GridData(SWT.FILL, SWT.TOP, true, false));
        browserInfo.setVisible(false);

        ProgressBar bar = new ProgressBar(content, SWT.INDETERMINATE);
        bar.setLayoutData(new GridData(SWT.FILL, SWT.TOP, true, false));
        progressIndicator = new Progress(bar);

        Link retry = new Link(content, SWT.NONE);
        retry.setText("<a>Log in again</a>");
        retry.addSelectionListener(new PageActionListener(this, this::startLogin));
    }

    @Override
    public void refresh() {
        // Every showing of the page starts a new sign-in attempt.
        startLogin();
    }

    private void startLogin() {
        // Clearing loginDone disables Next until the new attempt finishes; loggedIn keeps its
        // earlier value.
        loginDone = false;
        progressIndicator.start();
        // A delay of 0 runs the poll task at once on the timer thread.
        timer.schedule(new LoginPollTask(this), 0);
    }

    /**
     * Clears the outcome of an earlier attempt.
     */
    public void resetForm() {
        loginDone = false;
        loggedIn = false;
        // browserInfo is null before buildContent and disposed after the page closes; both cases
        // skip the widgets.
        if (browserInfo != null && !browserInfo.isDisposed()) {
            browserInfo.setVisible(false);
            progressIndicator.stop();
        }
    }

    /**
     * After a sign-in the wizard moves on by itself.
     */
    boolean shouldAdvanceAutomatically() {
        return true;
    }

    @Override
    public boolean canFlipToNextPage() {
        // Both flags are needed: an attempt that finished but failed doesn't enable Next.
        return loginDone && loggedIn;
    }

    @Override
    @Nonnull
    public PageId getPageId() {
        return PageId.LoginPage;
    }

    @Override
    public IWizardPage getPreviousPage() {
        return getActivationWizard().activationPage;
    }

    /**
     * Once signed in: success when a licence is in force, otherwise the no-licence page.
     */
    @Override
    public IWizardPage getNextPage() {
        if (!loggedIn) {
            // There is no next page until signed in.
            return null;
        }
        // The licence is read when the wizard asks for the next page, after the sign-in.
        return licenseContext.getActivation().getLicense().isActive()
                ? getActivationWizard().successPage
                : getActivationWizard().noLicensePanel;
    }
}
