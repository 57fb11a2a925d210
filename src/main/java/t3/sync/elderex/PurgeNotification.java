package t3.sync.elderex;

import app.elderex.TypedNotification;
import app.elderex.EldeRexNotification;

/**
 * The sharing service tells the client to drop everything it cached of the shared folders.
 */
public class PurgeNotification extends TypedNotification {
    public PurgeNotification(EldeRexNotification notification) {
        super(notification);
    }
}
