package t3.common.licensing.types;

import t3.common.license.LegacyLicense;
import t3.common.license.registered.RegisteredLicense;

/**
 * A verified subscription licence: active up to and including its expiry date.
 */
public class SubscriptionLicense extends RegisteredLicense {

    public SubscriptionLicense(LegacyLicense key) {
        super(key);
    }

    @Override
    public boolean isSubscription() {
        return true;
    }
}
