/*
 * Fluent builder that creates the Banner at once and lets each chained call write its
 * package-private fields directly.
 */
package t3.eldanex.gui.banner;

import com.google.common.base.Preconditions;

import t3.utils.connman.version.AppVersion;

public class BannerBuilder {
    private Banner banner;

    public BannerBuilder(BannerType group, String message) {
        this.banner = new Banner(group, message);
    }

    /**
     * Hands the banner over and drops the builder's reference, so build works once: a second call
     * returns null and any later setter call throws NullPointerException.
     */
    public Banner build() {
        Banner result = banner;
        banner = null;
        return result;
    }

    public BannerBuilder dismissable() {
        banner.dismissable = true;
        return this;
    }

    public BannerBuilder withDismissal(AppVersion dismissal) {
        Preconditions.checkNotNull(dismissal);
        banner.dismissal = dismissal;
        return this;
    }

    public BannerBuilder withLevel(BannerLevel level) {
        Preconditions.checkNotNull(level);
        banner.level = level;
        return this;
    }
}
