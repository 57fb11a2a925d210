/*
 * Tracks asynchronous requests by increasing ID. begin registers a future and a start time for an
 * ID; complete or fail settles that future, records its latency in a five-sample window and prunes
 * older settled futures. Futures sit in an insertion-ordered map, so the last key is the most
 * recently begun request still tracked, and finish reports whether the caller is that request.
 * latestFuture hands that future to callers, and averageLatency reads the trimmed mean.
 */
package t3.utils.requests;

import com.google.common.util.concurrent.ListenableFuture;
import com.google.common.util.concurrent.SettableFuture;

import java.time.Duration;
import java.time.Instant;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.pmw.tinylog.Logger;

/**
 * Tracks in-flight requests (via {@link SettableFuture}) and the time
 * they take to complete.
 */
public class RequestTracker {

	/**
	 * Insertion order matches begin order, which latestKey and pruneCompleted depend on. Compound
	 * reads lock on this map itself.
	 */
	private final Map pendingFutures = Collections.synchronizedMap(new LinkedHashMap());

	/**
	 * Start instants per request ID, removed once the latency is recorded.
	 */
	private final Map startTimes = new ConcurrentHashMap();

	private final LatencyWindow latencies = new LatencyWindow();

	public RequestTracker() {
	}

	public long begin() {
		long requestId = SequenceGenerator.INSTANCE.next();

		SettableFuture future = SettableFuture.create();
		pendingFutures.put(requestId, future);
		startTimes.put(requestId, Instant.now());
		Logger.debug("initiating request");
		return requestId;
	}

	public boolean complete(long requestId, Object result) {
		return finish(requestId, result, null);
	}

	public boolean fail(long requestId, Throwable error) {
		return finish(requestId, null, error);
	}

	private boolean finish(long requestId, Object result, Throwable error) {
		Logger.debug("request is completed");

		SettableFuture future = (SettableFuture) pendingFutures.get(requestId);

		// Evaluated before the future is settled and before pruning, against the map as it stands
		// when this request finishes.
		boolean latest = isLatest(requestId);
		if (latest) {
			Logger.debug("request is the most recent");
		} else {
			Logger.debug("request has been superseded");
		}

		recordLatency(requestId);

		if (error != null) {
			future.setException(error);
		} else {
			future.set(result);
		}

		pruneCompleted();
		return latest;
	}

	private void pruneCompleted() {
		synchronized (pendingFutures) {

			// Newest first: keep everything up to and including the newest completed request,
			// drop the completed ones older than that.
			var ids = new ArrayList(pendingFutures.keySet());
			Collections.reverse(ids);

			Iterator iterator = ids.iterator();
			while (iterator.hasNext()) {
				var id = (Long) iterator.next();
				var future = (SettableFuture) pendingFutures.get(id);
				if (future.isDone()) {
					break;
				}
			}

			// The remaining IDs are older than the newest settled one: settled ones are removed,
			// unsettled ones stay. Example: IDs 1–4 with 2 and 4 done; reversed, 4 stops the first
			// loop, 2 is removed, and 1 and 3 remain.
			while (iterator.hasNext()) {
				var id = (Long) iterator.next();
				var future = (SettableFuture) pendingFutures.get(id);
				if (future.isDone()) {
					pendingFutures.remove(id);
				}
			}
		}
	}

	public ListenableFuture latestFuture() {
		synchronized (pendingFutures) {
			if (pendingFutures.isEmpty()) {
				return null;
			}
			return (ListenableFuture) pendingFutures.get(latestKey());
		}
	}

	private Long latestKey() {
		synchronized (pendingFutures) {
			if (pendingFutures.isEmpty()) {
				return null;
			}
			// Copies the keys to reach the last inserted one.
			return (Long) new LinkedList(pendingFutures.keySet()).getLast();
		}
	}

	private boolean isLatest(Long callingRequestId) {
		assert !pendingFutures.isEmpty();
		Long latest = latestKey();
		return latest != null && latest.equals(callingRequestId);
	}

	private void recordLatency(long requestId) {
		Instant start = (Instant) startTimes.get(requestId);
		if (start != null) {
			Duration duration = Duration.between(start, Instant.now());
			latencies.addSample((int)duration.toMillis());
		}
		// Removed even when no start was found, so an ID contributes at most one latency sample.
		startTimes.remove(requestId);
	}

	public int averageLatency() {
		return latencies.trimmedAverage();
	}
}
