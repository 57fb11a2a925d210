/*
 * Identifies one capture by a System.nanoTime value; equality and hashing use only that value, so
 * ofNanos(getTimestamp()) recreates an equal id.
 */
package app.capture;

import java.util.Objects;

public class CaptureId {
    private final long timestamp;

    public CaptureId() {
        // nanoTime has no fixed origin, so the value only orders ids within one running JVM.
        timestamp = System.nanoTime();
    }
    
    private CaptureId(long timestamp) {
        this.timestamp = timestamp;
    }

    public static CaptureId ofNanos(long nanos) {
        return new CaptureId(nanos);
    }    

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        CaptureId captureId = (CaptureId) o;
        return timestamp == captureId.timestamp;
    }    
    
    @Override
    public int hashCode() {
        return Objects.hash(timestamp);
    }

    public long getTimestamp() {
        return timestamp;
    }
}
