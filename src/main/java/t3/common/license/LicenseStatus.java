package t3.common.license;

import app.utils.AppInfo;

/**
 * Immutable state of a licence with a short title for display, such as "Active" or "License
 * expired on ...".
 */
public final class LicenseStatus {

    /**
     * The kinds of status a licence can be in.
     */
    public enum State {
        UNKNOWN, LICENSED, VALID, FREE, INVALID
    }

    private final State state;
    private final String title;

    /**
     * Only the factory methods create statuses, so the state always matches one of them; the title
     * is taken as given, null included.
     */
    private LicenseStatus(State state, String title) {
        this.state = state;
        this.title = title;
    }

    public static LicenseStatus unknown() {
        return new LicenseStatus(State.UNKNOWN, "Unknown");
    }

    public static LicenseStatus licensed(String title) {
        return new LicenseStatus(State.LICENSED, title);
    }

    public static LicenseStatus valid(String title) {
        return new LicenseStatus(State.VALID, title);
    }

    public static LicenseStatus free() {
        return new LicenseStatus(State.FREE, "Free");
    }

    public static LicenseStatus invalid(String title) {
        return new LicenseStatus(State.INVALID, title);
    }

    public State getState() {
        return state;
    }

    public String getTitle() {
        return title;
    }

    /**
     * The version of the program the status holds for: the running one.
     */
    public String getSoftwareVersion() {
        // Asked on each call, not stored in the status.
        return AppInfo.getInstance().getVersion();
    }

    /**
     * Licensed, valid and free licences let the product run; unknown and invalid ones don't.
     */
    public boolean isActive() {
        return state == State.LICENSED || state == State.VALID || state == State.FREE;
    }

    /**
     * Known to be on offer: any status but unknown.
     */
    public boolean isAvailable() {
        return state != State.UNKNOWN;
    }

    /**
     * An invalid status is one whose licence ran out (expiry, upgrade period or edition).
     */
    public boolean isExpired() {
        return state == State.INVALID;
    }

    @Override
    public String toString() {
        // Reads like "INVALID: Trial deactivated"; the licence's display info string embeds it.
        return state + ": " + title;
    }

    /**
     * Used on more computers than it has seats: no status known here says so.
     */
    public boolean isOverUsage() {
        return false;
    }

    /**
     * Granted no seat of the account's licence: no status known here says so.
     */
    public boolean isUnassigned() {
        return false;
    }
}
