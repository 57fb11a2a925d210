/*
 * User, folder, OS and clock queries, installed by default as `DefaultSystemEnvironment` in
 * `AppContext`.
 */
package t3.platform;

import java.io.File;
import java.util.Date;

public interface SystemEnvironment {

    String getUserName();

    File getTempDir();

    File getHomeDir();

    boolean isWindows();

    boolean isMac();

    boolean isLinux();

    OperatingSystem getOperatingSystem();

    Date now();
}
