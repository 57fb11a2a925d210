/*
 * Typed wrapper for Quick Share notifications that adds nothing to its base.
 */
package app.elderex;

public class QuickShareNotification extends TypedNotification {
    public QuickShareNotification(EldeRexNotification notification) {
        super(notification);
    }
}
