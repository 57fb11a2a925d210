package t3.sync.elderex;

import app.elderex.TypedNotification;
import app.elderex.EldeRexNotification;

/**
 * The sharing service asks the client to read its shared folders and invitations again.
 */
public class ResyncNotification extends TypedNotification {
    public ResyncNotification(EldeRexNotification notification) {
        super(notification);
    }
}
