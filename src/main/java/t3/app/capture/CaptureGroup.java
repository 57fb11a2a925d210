package t3.app.capture;

import app.capture.CaptureId;

/**
 * Groups several captures of one user action under a single capture id, so their changes are
 * stored and restored as one history entry.
 */
public class CaptureGroup {

    /**
     * Made once per group, so every capture using it falls into one history entry.
     */
    private final CaptureId id = new CaptureId();

    public CaptureId getId() {
        return id;
    }
}
