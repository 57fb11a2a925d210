/*
 * Scan callback that stores each delivered document in a shared map under a fixed key and wakes
 * the threads waiting on a monitor object when the scan ends. When the scan ends, a cancellation
 * overwrites the key with null. The named job connection is then released later on the UI thread.
 * The results map and the monitor come from the owning runner; this handler only writes to the map
 * and signals the monitor.
 */
package t3.eldanex.gui.sqlmapping;

import java.util.Map;

import app.utils.connman.JobConnectionReleaser;
import app.utils.document.Document2;
import t3.utils.schema.ScanCallback;
import t3.utils.swt.UiThread;

class AsyncResultHandler implements ScanCallback
{
	/**
	 * Private object created per handler and returned by getResult; the documents themselves reach
	 * callers only through the results map.
	 */
	private Object lock;

	final Map results;
	final String key;
	final Object monitor;
	final JobConnectionReleaser connections;
	final String connectionName;
	final MappingTaskRunner owner;

	//------------------------------------------------------
	AsyncResultHandler(MappingTaskRunner owner, Map results, String key, Object monitor, JobConnectionReleaser connections, String connectionName)
	//------------------------------------------------------
	{
		this.owner=owner;
		this.results=results;
		this.key=key;
		this.monitor=monitor;
		this.connections=connections;
		this.connectionName=connectionName;
		lock=new Object();
	}

	//------------------------------------------------------
	@Override
	public void notifyStart(boolean isResume)
	//------------------------------------------------------
	{

	}

	//------------------------------------------------------
	@Override
	public void notifyEnd(boolean wasCanceled)
	//------------------------------------------------------
	{
		if (wasCanceled)
		{
			// A canceled scan leaves null under the key, so a waiter reading the map after waking
			// sees null even if a document was delivered earlier.
			results.put(key, null);
		}

		// notifyAll must be called while holding the monitor, so the synchronized block is needed;
		// it wakes every thread blocked on that monitor.
		synchronized (monitor)
		{
			monitor.notifyAll();
		}

		// The fields are copied to locals before the lambda; the release runs asynchronously after
		// notifyEnd returns.
		var conn=connections;
		var name=connectionName;
		UiThread.runOnUiAsync(()->{
			// The second argument is true only when the scan was not canceled.
			conn.releaseConnection(name, !wasCanceled, false);
		});
	}

	//------------------------------------------------------
	@Override
	public boolean awaitResult()
	//------------------------------------------------------
	{
		// Always true.
		return true;
	}

	//------------------------------------------------------
	@Override
	public void onResult(Document2 object)
	//------------------------------------------------------
	{
		// the results map is shared, so the put is synchronized on it.
		synchronized (results)
		{
			results.put(key, object);
		}
	}

	//------------------------------------------------------
	@Override
	public Object getResult()
	//------------------------------------------------------
	{
		return lock;
	}

	//------------------------------------------------------
	@Override
	public boolean isDone()
	//------------------------------------------------------
	{
		// Always false, whatever has been received.
		return false;
	}
}
