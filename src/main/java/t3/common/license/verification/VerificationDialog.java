/*
 * Modal dialog that asks the user to confirm their email address and waits for that to happen.
 * showVerificationDialog first refreshes the state from the server, returns at once when there is
 * no account or it is already verified, and otherwise opens the dialog and re-reads the account
 * after open returns. While open, the dialog spins, sends a verification email unless a cooldown
 * is running, and schedules a VerificationCheckTask after 5 seconds. The static resendSeconds
 * counter, shared with CooldownTimerTask and ResendCountdownTask, throttles resends to one per 60
 * seconds across dialog instances.
 */
package t3.common.license.verification;

import java.io.IOException;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.atomic.AtomicInteger;

import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.program.Program;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Link;
import org.eclipse.swt.widgets.Shell;
import org.pmw.tinylog.Logger;

import t3.common.account.AccountManager;
import t3.common.c.license.EmailVerificationStatus;
import t3.common.c.license.LicenseApiClient;
import t3.common.c.license.NotLoggedInException;
import t3.common.core.account.Account;
import t3.utils.gui.account.AccountStore;
import t3.common.core.account.EmailVerificationState;
import app.eldanex.gui.AppWindow;
import app.utils.OperatingSystem;
import app.utils.gui.FontFactory;
import app.utils.gui.BusySpinner;
import t3.utils.swt.LayoutFactory;
import app.utils.gui.SpinnerFactory;
import app.utils.gui.SpinnerImage;
import app.utils.gui.ThemeFont;
import t3.utils.gui.dialogs.MessageDialogs;
import t3.utils.gui.dialogs.ModalDialog;
import t3.utils.gui.dialogs.notifications.NotificationCenter;
import t3.utils.gui.dialogs.notifications.NotificationType;
import t3.utils.gui.icons.IconKey;
import t3.utils.gui.icons.IconManager;
import t3.utils.gui.theming.ThemeManager;
import t3.utils.links.CsvOptionsPanel;
import t3.utils.swt.GridDataBuilder;
import t3.utils.swt.LayoutFactory;
import t3.utils.swt.UiThread;
import t3.utils.telemetry.TelemetryLogger;

public class VerificationDialog extends ModalDialog
{
	final LicenseApiClient licenseClient = new LicenseApiClient();

	private final EmailVerificationState verificationStatus;
	private final String accountEmail;

	Link resendLink;
	private BusySpinner spinner;

	/**
	 * Seconds left in the resend cooldown; static, so a cooldown started in one dialog still
	 * disables the link when the dialog is reopened, and only CooldownTimerTask decrements it.
	 */
	static final AtomicInteger resendSeconds = new AtomicInteger();

	/**
	 * Holds the most recent task from scheduleClose, so close can cancel it before it fires.
	 */
	private TimerTask closeTask;
	private final String actionDescription;

	/**
	 * Daemon timer shared by all instances, so its thread does not keep the JVM alive; every task
	 * runs on this one background thread, which is why UI updates go through UiThread.
	 */
	private static final Timer timer = new Timer(true);
	/**
	 * Non-null while a CooldownTimerTask is scheduled; startCooldownTimer checks it so a second
	 * decrementer never makes the countdown run twice as fast.
	 */
	static TimerTask cooldownTask;

	public VerificationDialog(Shell parentShell,
							  EmailVerificationState verificationStatus, String title, String actionDescription)
	{
		super(parentShell, null, false);

		setTitle(title);

		this.actionDescription = actionDescription;
		this.verificationStatus = verificationStatus;
		var details = AccountManager.getInstance().getAccountDetails();
		// Without account details the placeholder "[unknown]" appears in the description text and
		// the resend confirmation.
		accountEmail = details == null ? "[unknown]" : details.getEmail();
	}

	/**
	 * Does nothing without an account or when it is already verified; otherwise it asks the server
	 * and, on a verified answer, requests a usage token and refreshes the main window on the UI
	 * thread. Login and IO failures are logged, never thrown.
	 */
	public static void checkVerificationStatus()
	{
		Account account = AccountStore.getInstance().getCurrentAccount();
		if (account == null)
		{
			return;
		}
		if (account.getVerificationState() == EmailVerificationState.VERIFIED)
		{
			return;
		}

		try
		{
			LicenseApiClient client = new LicenseApiClient();
			EmailVerificationStatus response = client.getEmailVerificationStatus();
			if (response != null && response.getState() == EmailVerificationState.VERIFIED)
			{
				try
				{
					// A failed token request is only logged at debug level, so the window refresh
					// below still runs.
					client.requestUsageToken(30_000);
				}
				catch (Exception ex)
				{
					Logger.debug(ex);
				}
				UiThread.runOnUiThread(AppWindow.getInstance()::refreshAll);
			}
		}
		catch(NotLoggedInException e)
		{
			Logger.warn(e);
		}
		catch(IOException e)
		{
			Logger.warn(e, "Verification status could not be fetched");
		}
	}

	/**
	 * Returns false when there is no account before or after the dialog, true when already
	 * verified, and otherwise true only if the account re-read after the dialog closes is
	 * verified, in which case a success notification is shown too.
	 */
	public static boolean showVerificationDialog(Shell parentShell, String title,
												 String actionDescription,
												 String source)
	{
		checkVerificationStatus();
		Account account = AccountStore.getInstance().getCurrentAccount();
		if (account == null)
		{
			return false;
		}
		if (account.getVerificationState() == EmailVerificationState.VERIFIED)
		{
			return true;
		}

		new VerificationDialog(parentShell, account.getVerificationState(), title, actionDescription)
				.open();

		// Logged only when the dialog was actually shown, after it returns, with the caller's
		// source.
		TelemetryLogger.INSTANCE.logEmailVerificationBannerOpened(source);

		Account updatedAccount = AccountStore.getInstance().getCurrentAccount();
		if (updatedAccount == null)
		{
			Logger.warn("Usage token became null after waiting for email verification, exiting.");
			return false;
		}

		boolean verified = updatedAccount.getVerificationState() == EmailVerificationState.VERIFIED;

		if (verified)
		{
			showVerifiedMessage(parentShell);
		}

		return verified;
	}

	private static void showVerifiedMessage(Shell parentShell)
	{
		NotificationCenter.INSTANCE.show(
			parentShell,
			NotificationType.SUCCESS,
			"Your email address has been successfully verified. You can now use all the features provided by Team Sharing."
		);
	}

	@Override
	protected boolean isResizable()
	{
		return false;
	}

	@Override
	protected Control createDialogArea(Composite parent)
	{
		Composite area = (Composite) super.createDialogArea(parent);
		area.setLayout(LayoutFactory.create().margins(25, 25, 25, 25).spacing(15, 0).columns(2).build());
		area.setLayoutData(GridDataBuilder.create().grab(true, true).build());

		Composite iconsContainer = new Composite(area, SWT.NONE);
		iconsContainer.setLayout(LayoutFactory.create().build());
		iconsContainer.setLayoutData(GridDataBuilder.create().build());

		Label icon = new Label(iconsContainer, SWT.NONE);
		icon.setImage(IconManager.getImage(IconKey.EmailVerificationWaiting));

		Composite textBox = new Composite(area, SWT.NONE);
		textBox.setLayout(LayoutFactory.create().spacing(0, 10).build());
		textBox.setLayoutData(GridDataBuilder.create().grab(true, false).build());

		addHeading(textBox, "Please verify your email address");

		// The three %s slots take the verb, the caller's action description and the email;
		// NEEDS_REVERIFICATION gives "re-verify", any other state "verify".
		String text = "For your security, we need to %s your email address before you\n" +
				"can %s.\n\n" +
				"To continue, please click on the link we sent to\n" +
				"%s.\n\n" +
				"You can complete this step now, or close this dialog and try again at\n" +
				"a later time.\n";

		Label descriptionLabel = new Label(textBox, SWT.NONE);

		descriptionLabel.setText(
				String.format(text,
						verificationStatus == EmailVerificationState.NEEDS_REVERIFICATION ? "re-verify" : "verify",
						actionDescription,
						accountEmail));

		UiThread.relayout(textBox);

		Composite waitingForVerificationContainer = new Composite(textBox, SWT.NONE);
		waitingForVerificationContainer.setLayout(LayoutFactory.gridLayout(2));

		spinner = SpinnerFactory.create(waitingForVerificationContainer, SWT.NONE, SpinnerImage.Spinner16x16);
		spinner.show();

		Label waitingForVerificationLabel = new Label(waitingForVerificationContainer, SWT.NONE);
		waitingForVerificationLabel.setText("Waiting for the process to complete. After successful\n" +
				"verification, this dialog will automatically close.");

		UiThread.relayout(textBox);

		// Spacer
		Composite spacerArea = new Composite(area, SWT.NONE);
		spacerArea.setLayout(LayoutFactory.gridLayout(1));
		spacerArea.setLayoutData(GridDataBuilder.create().span(2, 1)
				.grab(true, true).build());

		Composite resendLinkContainer = new Composite(area, SWT.NONE);
		resendLinkContainer.setLayout(LayoutFactory.gridLayout(1));
		resendLinkContainer.setLayoutData(GridDataBuilder.create().build());

		// On success the cooldown is set to 60 and started before the info dialog, so the link is
		// already disabled while the message shows; on either failure no cooldown starts, so the
		// user can retry at once.
		resendLink = addLink(area, IconKey.Redo, "Resend verification email", () -> {
			try
			{
				licenseClient.resendVerificationEmail(true);

				resendSeconds.set(60);
				startResendCooldown();
				MessageDialogs.showInfo(
						getShell(),
						"Verification email sent",
						"A verification email has been sent to " + accountEmail + ".\nPlease click the link in the email to verify your account."
				);
			}
			catch (NotLoggedInException e)
			{
				Logger.warn(e);
			}
			catch (IOException e)
			{
				MessageDialogs.showError(getShell(),
						"Error requesting verification email",
						"Studio 3T could not request a verification email.",
						e);
			}
		});

		Composite contactSupportLinkContainer = new Composite(area, SWT.NONE);
		contactSupportLinkContainer.setLayout(LayoutFactory.gridLayout(1));
		contactSupportLinkContainer.setLayoutData(GridDataBuilder.create().build());
		addLink(area, IconKey.Help, "Contact support", () -> {
			Program.launch(CsvOptionsPanel.create()
					.campaign("email-verification-dialog")
					.medium("link")
					.content("contact-support")
					.build());
		});

		// Reopening while an earlier cooldown is still counting disables the link and resumes the
		// countdown display.
		if (resendSeconds.get() > 0)
		{
			startResendCooldown();
		}

		// Must follow the spinner's creation above, since beginWaiting starts it.
		beginWaiting();

		return area;
	}

	/**
	 * With seconds 42 the link reads "Resend verification email (42)"; with 0 the suffix is
	 * dropped. The grandparent is the dialog area, since addLink wraps the link in its own
	 * container, so relayouting there lets the changed width take effect.
	 */
	final void updateResendLabel(int seconds)
	{
		resendLink.setText(
				String.format("<a>Resend verification email%s</a>", seconds != 0 ?  " (" + seconds + ")" : ""));
		resendLink.getParent().getParent().layout(true, true);
	}

	/**
	 * First run after 1000 ms, then every 1000 ms; returns early while a decrementer is already
	 * scheduled.
	 */
	private static void startCooldownTimer()
	{
		if (cooldownTask != null)
		{
			return;
		}
		cooldownTask = new CooldownTimerTask();
		timer.schedule(cooldownTask, 1000, 1000);
	}

	/**
	 * Touches resendLink, so it must run on the UI thread; it shows the current count at once, and
	 * each call schedules another ResendCountdownTask that posts the value every second until zero
	 * re-enables the link.
	 */
	private void startResendCooldown()
	{
		updateResendLabel(resendSeconds.get());
		resendLink.setEnabled(false);
		startCooldownTimer();
		timer.schedule(new ResendCountdownTask(this), 1000, 1000);
	}

	private void addHeading(Composite box, String heading)
	{
		Composite container = new Composite(box, SWT.NONE);
		container.setLayout(LayoutFactory.create().margins(0, 0, 0, 15).build());
		container.setLayoutData(GridDataBuilder.create().grab(true, false).build());

		Label headingLabel =  new Label(container, SWT.NONE);
		headingLabel.setFont(getTitleFont());
		headingLabel.setText(heading);
	}

	/**
	 * Adds an icon column only when iconKey is non-null and returns the link so callers can keep
	 * it, as resendLink does.
	 */
	private Link addLink(Composite box, IconKey iconKey, String title, Runnable action)
	{

		boolean hasIcon = iconKey != null;
		Composite container = new Composite(box, SWT.NONE);
		container.setLayout(LayoutFactory.gridLayout(hasIcon ? 2 : 1));

		if (hasIcon)
		{
			Label icon = new Label(container, SWT.NONE);
			icon.setImage(IconManager.getImage(iconKey));
		}

		Link link = new Link(container, SWT.NONE);
		link.setText("<a>" + title + "</a>");
		link.addSelectionListener(new RunnableSelectionListener(this, action));

		if (OperatingSystem.isMac() && !ThemeManager.active.isDarkTheme())
		{
			link.setBackground(link.getBackground());
		}

		return link;
	}

	private Font getTitleFont()
	{
		return FontFactory.get(ThemeFont.IN_APP_REGISTRATION_DIALOG_TITLE_FONT, UiThread.getDisplay());
	}

	@Override
	protected void createButtonsForButtonBar(Composite parent)
	{
		createButton(parent, IDialogConstants.CLOSE_ID, IDialogConstants.CLOSE_LABEL, true);
	}

	@Override
	protected void buttonPressed(int buttonId)
	{
		// Close goes through close so the spinner is stopped and the pending check task is
		// cancelled.
		if (buttonId == IDialogConstants.CLOSE_ID)
		{
			close();
		}
		else
		{
			super.buttonPressed(buttonId);
		}
	}

	@Override
	public boolean close()
	{
		// The spinner is stopped only while it is still alive; cancelling closeTask keeps the
		// scheduled check from firing after the dialog has closed.
		if (!spinner.isDisposed()) spinner.stop();
		if (closeTask != null) closeTask.cancel();
		return super.close();
	}

	private void beginWaiting()
	{
		spinner.start();

		// Sends an email automatically only when no cooldown is running; unlike the resend link,
		// this path does not start a cooldown, and its failures are just logged.
		if (resendSeconds.get() <= 0)
		{
			try
			{
				licenseClient.resendVerificationEmail(false);
			}
			catch(NotLoggedInException e)
			{
				Logger.warn(e);
			}
			catch(IOException e)
			{
				Logger.warn(e, "Verification could not be requested");
			}
		}

		scheduleClose(5_000);
	}

	/**
	 * One-shot schedule that overwrites closeTask, so close cancels only the latest task.
	 */
	private void scheduleClose(long delay)
	{
		closeTask = new VerificationCheckTask(this);
		timer.schedule(closeTask, delay);
	}

}
