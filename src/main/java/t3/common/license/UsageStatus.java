package t3.common.license;

/**
 * Whether the licence portal lets this machine use the licence, and if not, why.
 */
public final class UsageStatus {

    /**
     * Why usage was denied; NONE when it was granted.
     */
    public enum Reason {
        NONE,
        LICENSE_EXPIRED,
        USAGE_TOKEN_EXPIRED,
        MACHINE_LIMIT_REACHED,
        NO_SEAT,
        DISABLED_BY_USER,
        USAGE_DENIED_UNKNOWN_REASON,
        DEPRECATED_LICENSE_TYPE
    }

    private final Reason reason;

    private UsageStatus(Reason reason) {
        this.reason = reason;
    }

    public static UsageStatus granted() {
        return new UsageStatus(Reason.NONE);
    }

    /**
     * The reason is taken as given: denied(NONE) yields a status that counts as granted.
     */
    public static UsageStatus denied(Reason reason) {
        return new UsageStatus(reason);
    }

    public Reason getReason() {
        return reason;
    }

    public boolean isGranted() {
        // Granted depends on the reason alone; a null reason counts as denied.
        return reason == Reason.NONE;
    }
}
