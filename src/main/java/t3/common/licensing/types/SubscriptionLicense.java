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
        return getKey().computeFingerprint();
    }
}
