/*
 * Decrements the shared resend countdown on each run; at zero or below it cancels itself and
 * clears cooldownTask so a new one can be scheduled.
 */
package t3.common.license.verification;

import java.util.TimerTask;

class CooldownTimerTask extends TimerTask
{
	@Override
	public void run()
	{
		if (VerificationDialog.resendSeconds.decrementAndGet() <= 0)
		{
			cancel();
			VerificationDialog.cooldownTask = null;
		}
	}
}
