package t3.common.session;

import java.util.UUID;

/**
 * One sign-in attempt: a fresh random id that the sign-in service echoes back, so an answer can
 * be matched to the attempt that asked for it. Two attempts are never equal.
 */
public final class Escaper {

    /**
     * Drawn once per instance. equals is not overridden, so two instances compare by identity.
     */
    private final String id = UUID.randomUUID().toString();

    public String getId() {
        return id;
    }

    @Override
    public String toString() {
        // Gives the bare id, so the object can be put into a request as it is.
        return id;
    }
}
