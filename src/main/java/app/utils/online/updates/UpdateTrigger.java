package app.utils.online.updates;

/** Triggers for updating. */
public enum UpdateTrigger {
    /** Check at startup. */
    STARTUP,

    /** User-initiated update. */
    MANUAL,

    /** Automatic check. */
    AUTO
}
