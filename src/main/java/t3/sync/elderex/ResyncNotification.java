package t3.sync.elderex;

import app.elderex.CsvOptionsPanel;
import app.elderex.EldeRexNotification;

/**
 * The sharing service asks the client to read its shared folders and invitations again.
 */
public class ResyncNotification extends CsvOptionsPanel {
    public ResyncNotification(EldeRexNotification notification) {
        // Adds no state; only the class sets this notification apart.
        super(notification);
    }
}
