/*
 * Immutable record of one capture action, holding its id, when it happened, how many items it
 * covered and their total length, plus a payload type and a target string. The STATUS_ constants
 * are string values for an action's status, but this class stores no status and none of its
 * members reads them.
 */
package app.sync.model;

import java.time.LocalDateTime;

import app.capture.ActionType;
import app.capture.CaptureId;

public class ActionRecord {
    public static final String STATUS_BEGIN = "begin";
    public static final String STATUS_CAPTURED_NOTHING = "captured_nothing";
    public static final String STATUS_MODIFIED_NOTHING = "modified_nothing";
    public static final String STATUS_SUCCESS = "success";
    public static final String STATUS_FAILURE = "failure";
    public static final String STATUS_CAPTURE_FAILURE = "capture_failure";
    public static final String STATUS_CAPTURE_SUCCESS = "capture_success";

    private final CaptureId action;
    private final String target;
    private final ActionType payload;

    private final LocalDateTime timestamp;
    /**
     * count is an int while totalLength is a long, so a total can exceed the int range even when
     * count is small.
     */
    private final int count;
    private final long totalLength;

    /**
     * The arguments come in a different order from the fields: payload and target come last. No
     * argument is checked for null.
     */
    public ActionRecord(CaptureId action, LocalDateTime timestamp, int count, long totalLength, ActionType payload, String target) {
        this.action = action;
        this.timestamp = timestamp;
        this.count = count;
        this.totalLength = totalLength;
        this.payload = payload;
        this.target = target;
    }

    public CaptureId getAction() {
        return this.action;
    }

    public LocalDateTime getTimestamp() {
        return this.timestamp;
    }

    public int getCount() {
        return this.count;
    }

    public long getTotalLength() {
        return this.totalLength;
    }

    public String getTarget() {  return target; }

    public ActionType getPayload() { return payload; }
}
