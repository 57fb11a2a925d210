/*
 * Common view of a detected OS release: short name, display label and the raw version text.
 */
package t3.utils.osversion;

public interface OsVersion {

    String getVersionName();

    String getOSInfo();

    String getVersionText();
}
