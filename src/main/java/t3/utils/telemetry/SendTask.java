/*
 * Timer task that, on each scheduled run, makes the given reporter send its collected events.
 */
package t3.utils.telemetry;

import java.util.TimerTask;

class SendTask extends TimerTask{

	final TelemetryReporter telemetry;

	SendTask(TelemetryReporter telemetry){
		this.telemetry = telemetry;
	}

	@Override
	public void run(){
		telemetry.send();
	}
}
