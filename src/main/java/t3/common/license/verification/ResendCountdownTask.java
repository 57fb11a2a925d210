/*
 * Runs on the timer thread every second and only reads resendSeconds, which CooldownTimerTask
 * decrements. UI changes are posted through UiThread.asyncExec because SWT widgets must be touched
 * on the UI thread. At zero it clears the count suffix, re-enables the resend link and cancels
 * itself.
 */
package t3.common.license.verification;

import java.util.TimerTask;

import t3.utils.swt.UiThread;

class ResendCountdownTask extends TimerTask
{
	final VerificationDialog dialog;

	ResendCountdownTask(VerificationDialog dialog)
	{
		super();
		this.dialog = dialog;
	}

	@Override
	public void run()
	{
		if (VerificationDialog.resendSeconds.get() > 0)
		{
			UiThread.asyncExec(dialog.resendLink, (Runnable)
					() -> dialog.updateResendLabel(VerificationDialog.resendSeconds.get()));
		}
		else
		{
			UiThread.asyncExec(dialog.resendLink, (Runnable) () -> {
				dialog.updateResendLabel(0);
				dialog.resendLink.setEnabled(true);
			});

			cancel();
		}
	}
}
