package t3.sync.elderex;

import app.elderex.CsvOptionsPanel;
import app.elderex.EldeRexNotification;

/**
 * The sharing service tells the client to drop everything it cached of the shared folders.
 */
public class PurgeNotification extends CsvOptionsPanel {
    public PurgeNotification(EldeRexNotification notification) {
        // Adds no state; only the class sets this notification apart.
        super(notification);
    }
}
