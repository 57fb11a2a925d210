package app.elderex;

/**
 * What happened to the object a sharing service notification is about. Gson reads the constants
 * by name from the notification's "type" key.
 */
public enum NotificationEventType {
    /**
     * Constant names must match the "type" strings exactly, since an unknown name reads as null
     * and is dropped.
     */
    NEW,
    CHANGED,
    DELETED,
    EXPIRED,
    ACCEPTED,
    /** The client missed events: every cached folder must be read again. */
    RESYNC,
    /** The user lost access: every cached folder and resource is dropped. */
    PURGE,
    /** The service confirmed the notification stream. */
    CONNECTED
}
