/*
 * Contract for anything that displays banners: implementers supply clearGroup, hasGroup and
 * show(Banner), and the defaults turn a group and message into a Banner with a chosen level and
 * dismissability before calling show. The listener and refresh hooks do nothing by default;
 * BannerPanel overrides them.
 */
package t3.eldanex.gui.banner;

import java.util.function.Consumer;

public interface BannerSink {
    void clearGroup(BannerType group);
    boolean hasGroup(BannerType group);

    /**
     * Info banners keep the builder's default INFO level and are not dismissable.
     */
    default void showInfo(BannerType group, String message) {
        show(new BannerBuilder(group, message).build());
    }

    default void showDismissableInfo(BannerType group, String message) {
        show(new BannerBuilder(group, message).dismissable().build());
    }

    default void showHint(BannerType group, String message) {
        show(new BannerBuilder(group, message).withLevel(BannerLevel.HINT).build());
    }

    default void showDismissableHint(BannerType group, String message) {
        show(new BannerBuilder(group, message).withLevel(BannerLevel.HINT).dismissable().build());
    }

    default void showWarning(BannerType group, String message) {
        show(new BannerBuilder(group, message).withLevel(BannerLevel.WARNING).build());
    }

    default void showDismissableWarning(BannerType group, String message) {
        show(new BannerBuilder(group, message).withLevel(BannerLevel.WARNING).dismissable().build());
    }

    void show(Banner banner);

    /** The same as {@link #showInfo(BannerType, String)}. */
    default void show(BannerType group, String message) {
        showInfo(group, message);
    }

    /** The same as {@link #showDismissableInfo(BannerType, String)}. */
    default void showDismissible(BannerType group, String message) {
        showDismissableInfo(group, message);
    }

    /** The same as {@link #clearGroup(BannerType)}. */
    default void remove(BannerType group) {
        clearGroup(group);
    }

    /**
     * Empty defaults, so implementers without listener support need not override them.
     */
    default void addListener(Consumer listener) {};
    default void removeListener(Consumer listener) {};
    /** The same as {@link #addListener(Consumer)}: the listener gets the action of a clicked link. */
    default void addTextListener(Consumer listener) {
        addListener(listener);
    }
    default void refresh() {}
}
