package t3.utils.gui.dialogs.notifications;

/** Kinds of notification; each shows its own colour strip. */
public enum NotificationType {
    /**
     * INFO and any kind without its own case get dark blue. APP_UPDATE and SURVEY share magenta.
     */
    INFO,
    SUCCESS,
    ERROR,
    APP_UPDATE,
    SURVEY
}
