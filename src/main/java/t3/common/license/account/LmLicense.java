package t3.common.license.account;

import java.time.LocalDate;
import java.util.EnumSet;

import app.utils.Edition;
import t3.common.license.AppContext;
import t3.common.license.LicenseStatus;
import t3.common.license.LicenseVisitor;

/**
 * An account-based licence that the licence manager assigned to the signed-in account: monthly
 * or annual, for a set of editions, valid up to and including its expiry date.
 */
public final class LmLicense implements AppContext {

    private final String licenseId;
    private final EnumSet<Edition> editions;
    private final boolean monthly;
    private final LocalDate expiryDate;
    private final String username;

    public LmLicense(String licenseId, String username, EnumSet<Edition> editions, boolean monthly, LocalDate expiryDate) {
        this.licenseId = licenseId;
        this.username = username;
        // Copied so later changes to the caller's set don't reach the licence; a null set throws
        // here.
        this.editions = EnumSet.copyOf(editions);
        this.monthly = monthly;
        this.expiryDate = expiryDate;
    }

    public String getLicenseId() {
        return licenseId;
    }

    /**
     * The account the licence is assigned to.
     */
    public String getUsername() {
        return username;
    }

    /**
     * Account passwords are never kept by the program; always empty.
     */
    public String getPassword() {
        return "";
    }

    @Override
    public boolean isSubscription() {
        return true;
    }

    public boolean isMonthly() {
        return monthly;
    }

    @Override
    public LocalDate getExpiryDate() {
        return expiryDate;
    }

    @Override
    public String getName() {
        return "ACCOUNT_BASED";
    }

    @Override
    public String getDisplayName() {
        // Named after the highest edition granted, followed by " (monthly)" or " (annual)".
        return getEdition().getFullAppDisplayString() + (monthly ? " (monthly)" : " (annual)");
    }

    @Override
    public LicenseStatus getStatus() {
        // Uses the system zone and isAfter, so the expiry day itself is still active; with expiry
        // 31 May the licence turns invalid on 1 June.
        if (LocalDate.now().isAfter(expiryDate)) {
            return LicenseStatus.invalid("License expired on " + expiryDate);
        }
        return LicenseStatus.valid("Active");
    }

    @Override
    public EnumSet<Edition> getEditions() {
        // Returns a copy, so callers can change it without touching the licence.
        return EnumSet.copyOf(editions);
    }

    @Override
    @SuppressWarnings("unchecked")
    public <T> T accept(LicenseVisitor visitor) {
        return (T) visitor.visit(this);
    }

    /**
     * An account licence is monthly or annual and ends on its expiry date.
     */
    public boolean isPerpetual() {
        return false;
    }

    public boolean isShortTerm() {
        return monthly;
    }

    /**
     * Days from today up to the expiry date; negative once it passed.
     */
    public int daysUntil(java.time.Clock clock) {
        // Expiry today gives 0, yesterday -1; the long day count is narrowed to int.
        return (int) java.time.temporal.ChronoUnit.DAYS.between(LocalDate.now(clock), expiryDate);
    }
}
