package t3.utils.gui.dialogs.notifications;

import java.util.function.IntConsumer;

/**
 * A message for the notification area: a kind, title and text, optionally an action (a button
 * label and what it runs) and, for surveys, a receiver of the chosen score (0 to 10). A persistent
 * notification stays until the user closes it; others close by themselves after a while.
 */
public class Notification {

    private final NotificationType type;
    private final String title;
    private final String message;
    private final String actionText;
    private final Runnable action;
    private final IntConsumer scoreHandler;
    /**
     * This is the only field that can change. NotificationCenter reads it once, when the
     * notification is shown, so a later change has no effect on an open popup.
     */
    private boolean persistent;

    public Notification(NotificationType type, String title, String message) {
        // No action, not persistent, no score handler.
        this(type, title, message, null, null);
    }

    /**
     * The action button is shown only when both the label and the action are non-null.
     */
    public Notification(NotificationType type, String title, String message, String actionText, Runnable action) {
        this(type, title, message, actionText, action, false, null);
    }

    public Notification(NotificationType type, String title, String message, String actionText, Runnable action,
            boolean persistent) {
        this(type, title, message, actionText, action, persistent, null);
    }

    /**
     * A non-null scoreHandler makes this a survey. It gets eleven buttons for 0 to 10, and the
     * chosen score is passed in after the popup has closed.
     */
    public Notification(NotificationType type, String title, String message, String actionText, Runnable action,
            boolean persistent, IntConsumer scoreHandler) {
        this.type = type;
        this.title = title;
        this.message = message;
        this.actionText = actionText;
        this.action = action;
        this.persistent = persistent;
        this.scoreHandler = scoreHandler;
    }

    public NotificationType getType() {
        return type;
    }

    public String getTitle() {
        return title;
    }

    public String getMessage() {
        return message;
    }

    public String getActionText() {
        return actionText;
    }

    public Runnable getAction() {
        return action;
    }

    public IntConsumer getScoreHandler() {
        return scoreHandler;
    }

    public boolean isPersistent() {
        return persistent;
    }

    public void setPersistent(boolean persistent) {
        this.persistent = persistent;
    }
}
