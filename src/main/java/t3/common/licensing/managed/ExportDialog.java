package t3.common.licensing.managed;

import java.time.Duration;

/**
 * The usage token the licence manager hands the signed-in account: whether there is one, how long
 * it stays valid and how often refreshing it failed. None can be verified here, so there is none.
 */
public final class ExportDialog {

    private final boolean present;
    private final Duration expiry;
    private final int refreshFailures;

    /**
     * Values are kept as given; AccountState passes false, Duration.ZERO and 0 for no token.
     */
    public ExportDialog(boolean present, Duration expiry, int refreshFailures) {
        this.present = present;
        this.expiry = expiry;
        this.refreshFailures = refreshFailures;
    }

    public boolean hasUsageToken() {
        return present;
    }

    /**
     * Time left until the token expires; negative once it has.
     */
    public Duration getExpiry() {
        return expiry;
    }

    public int getRefreshFailures() {
        return refreshFailures;
    }
}
