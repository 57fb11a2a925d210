/*
 * Reports the final status of a DocumentReader run: finished, interrupted or failed.
 */
package t3.utils.schemascan.mongodb;

public interface ScanCallback {
	void onFinished();
	void onInterrupted();
	void onError();
}
