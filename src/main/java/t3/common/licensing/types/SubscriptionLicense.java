package t3.common.licensing.types;

import t3.common.license.LegacyLicense;
import t3.common.license.registered.RegisteredLicense;

/**
 * A verified licence key. A subscribed key is active up to and including its expiry date; a
 * perpetual one ({@link t3.common.license.perpetual.PerpetualLicense}) stays a licence of this
 * kind whose date ends the free upgrades.
 */
public class SubscriptionLicense extends RegisteredLicense {

    public SubscriptionLicense(LegacyLicense key) {
        super(key);
    }

    @Override
    public boolean isSubscription() {
        return getKey().isSubscribed();
    }

    /**
     * The key's identifier: the fingerprint of its text.
     */
    public String getLicenseId() {
        // Computed again from the key on each call; nothing is cached.
        return getKey().computeFingerprint();
    }

    /**
     * A recurring (monthly or annual) subscription is renewed at short notice.
     */
    public boolean isShortTerm() {
        return getKey().isRecurring();
    }

    /**
     * A subscribed key expires on its date; a perpetual key's date only ends its free updates.
     */
    public boolean hasExpiry() {
        // Always the same as isSubscription().
        return isSubscription();
    }

    /**
     * Days from today up to the expiry date; negative once it passed.
     */
    public int daysUntil(java.time.Clock clock) {
        // If the expiry is 10 days ahead, this gives 10. On the expiry day it gives 0, and the day
        // after it gives -1. The long count is cast to int.
        return (int) java.time.temporal.ChronoUnit.DAYS.between(java.time.LocalDate.now(clock), getExpiryDate());
    }
}
