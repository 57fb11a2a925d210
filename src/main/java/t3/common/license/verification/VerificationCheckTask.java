package t3.common.license.verification;

import java.util.Timer;
import java.util.TimerTask;

import t3.common.core.account.Account;
import t3.common.core.account.EmailVerificationState;
import t3.utils.gui.account.AccountStore;
import t3.utils.swt.UiThread;

/**
 * Asks the licence portal whether the e-mail is verified yet: closes the dialog once it is, and
 * asks again every five seconds while the dialog stays open.
 */
class VerificationCheckTask extends TimerTask
{
	private static final long INTERVAL_MS = 5_000;

	/**
	 * A daemon thread, so a pending check never keeps the program from exiting.
	 */
	private static final Timer followUps = new Timer("Email verification check", true);

	final VerificationDialog dialog;

	VerificationCheckTask(VerificationDialog dialog)
	{
		this.dialog = dialog;
	}

	@Override
	public void run()
	{
		// Null or disposed once the dialog is gone: returning here ends the chain of checks.
		if (dialog.resendLink == null || dialog.resendLink.isDisposed())
		{
			return;
		}
		VerificationDialog.checkVerificationStatus();
		Account account = AccountStore.getInstance().getCurrentAccount();
		if (account != null && account.getVerificationState() == EmailVerificationState.VERIFIED)
		{
			// SWT widgets may be touched only on the UI thread, hence the asynchronous close.
			UiThread.asyncExec(dialog.resendLink, (Runnable) dialog::close);
		}
		else
		{
			// A TimerTask can't be scheduled twice, so each follow-up is a new task; the next
			// check starts five seconds after this one ends.
			followUps.schedule(new VerificationCheckTask(dialog), INTERVAL_MS);
		}
	}
}
