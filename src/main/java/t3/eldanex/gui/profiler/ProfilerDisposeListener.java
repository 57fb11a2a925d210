/*
 * Releases the profiler's pending connection when the widget this listener is attached to is
 * disposed.
 */
package t3.eldanex.gui.profiler;

import org.eclipse.swt.events.DisposeEvent;
import org.eclipse.swt.events.DisposeListener;

class ProfilerDisposeListener implements DisposeListener {

	final QueryProfilerTab profilerTab;
	final ConnectionFuture resource;

	ProfilerDisposeListener(QueryProfilerTab profilerTab, ConnectionFuture resource) {
		this.profilerTab = profilerTab;
		this.resource = resource;
	}

	@Override
	public void widgetDisposed(DisposeEvent e) {
		// Null and already-disposed futures are skipped, so a repeated dispose event does nothing.
		if (resource != null && !resource.isDisposed()) {
			resource.dispose();
		}
	}

}
