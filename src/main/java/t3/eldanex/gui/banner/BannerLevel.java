/*
 * Severity of a banner; BannerPanel picks its background colour from it.
 */
package t3.eldanex.gui.banner;

public enum BannerLevel {

    HINT,
    INFO,
    WARNING,
    ERROR;

}
