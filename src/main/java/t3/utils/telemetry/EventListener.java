package t3.utils.telemetry;

import org.bson.Document;

/**
 * Interface for listeners to be used by a {@link TelemetryLogger}
 */
public interface EventListener {

	/**
	 * Handles an event for a {@link ProgressEvent} and its related
	 * properties
	 *
	 * @param e       The progress event
	 * @param details Selected details for the event
	 */
	void receive(ProgressEvent e, Document details);

}
