package t3.utils.schema;

import app.utils.document.Document2;

/**
 * Receives start/end notifications of a field scan and gives access to its result.
 */
public interface ScanCallback {

	void notifyStart(boolean timeout);

	void notifyEnd(boolean timeout);

	/**
	 * Blocks until the scan result is available and may be interrupted.
	 */
	boolean awaitResult() throws InterruptedException;

	void onResult(Document2 result);

	Object getResult();

	boolean isDone();
}
