/*
 * Holds one banner: a required group and message, plus level, dismissal version and dismissable
 * flag that start as INFO, the app's default version and false. Outside this package they are
 * read-only through the getters, while BannerBuilder sets the last three fields directly.
 */
package t3.eldanex.gui.banner;

import com.google.common.base.Preconditions;

import app.utils.AppInfo;
import t3.utils.connman.version.AppVersion;

public class Banner {
    private final BannerType group;
    private final String message;
    BannerLevel level = BannerLevel.INFO;
    AppVersion dismissal = AppInfo.getDefaultVersion();
    boolean dismissable = false;

    Banner(BannerType group, String message) {
        // Both checks throw NullPointerException, so a banner never holds a null group or message.
        Preconditions.checkNotNull(group);
        Preconditions.checkNotNull(message);
        this.group = group;
        this.message = message;
    }

    public BannerLevel getLevel() {
        return level;
    }

    public AppVersion getDismissal() {
        return dismissal;
    }

    public BannerType getGroup() {
        return group;
    }

    public String getMessage() {
        return message;
    }

    public boolean isDismissable() {
        return dismissable;
    }

}
