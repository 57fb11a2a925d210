package app.capture;

import java.util.Optional;

/**
 * Context that CaptureBuilder returns when a required input is missing; it is never ready, so
 * CaptureManager refuses to start a capture for it.
 */
class InvalidCaptureContext extends CaptureContext {

    /**
     * Every argument is null, empty or false, so this context carries no input a capture could
     * use.
     */
    InvalidCaptureContext() {
        super(null, null, null, null, null, false,
                Optional.empty(), Optional.empty(), Optional.empty(), Optional.empty(), Optional.empty(),
                Optional.empty(), Optional.empty(), Optional.empty(), Optional.empty(), Optional.empty(),
                null, null, null);
    }
}
