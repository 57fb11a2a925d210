/*
 * Translates a reader's end status for the schema ScanCallback. Finishing reports a normal end,
 * while interruption and error both report an aborted one. The owner's active flag is set first in
 * every case.
 */
package t3.utils.schemascan.mongodb;


class ScanDoneCallback implements ScanCallback {
	final MongoSchemaScanner owner;
	final t3.utils.schema.ScanCallback completion;
	
	ScanDoneCallback(MongoSchemaScanner owner, t3.utils.schema.ScanCallback completion) {
		this.owner = owner;
		this.completion = completion;
	}

	@Override
	public void onFinished() {
		notifyDone(false);
	}

	@Override
	public void onInterrupted() {
		notifyDone(true);
	}

	@Override
	public void onError() {
		notifyDone(true);
	}
	
	private void notifyDone(boolean aborted) {
		// Set before notifyEnd, so the scanner already counts as active when the end is reported.
		owner.active = true;
		completion.notifyEnd(aborted);
	}
}
