package t3.common.product;

import java.time.Clock;

import app.utils.Edition;
import t3.common.license.TableColumn;

/**
 * A product edition, as the place a legacy licence key is checked for.
 */
public final class EditionContext {

    private final Edition edition;

    public EditionContext(Edition edition) {
        this.edition = edition;
    }

    /**
     * Keys checked here must grant this edition; dates are compared with the system clock.
     */
    public TableColumn createKeySource() {
        // A new key source is made on each call. Dates follow the system default time zone, so
        // near midnight the result depends on the machine's zone.
        return new TableColumn(edition, Clock.systemDefaultZone());
    }
}
