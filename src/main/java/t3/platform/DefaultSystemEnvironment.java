/*
 * Default `SystemEnvironment`, answering from the constants of `SystemUtils`, which are read from
 * system properties. `getOperatingSystem` combines the three OS checks into one `OperatingSystem`
 * value.
 */
package t3.platform;

import java.io.File;
import java.time.Instant;
import java.util.Date;

import org.apache.commons.lang3.SystemUtils;

public class DefaultSystemEnvironment implements SystemEnvironment {

    @Override
    public String getUserName() {
        return SystemUtils.USER_NAME;
    }

    @Override
    public File getTempDir() {
        // `getAbsoluteFile` resolves a relative property value against the current working
        // directory.
        return new File(SystemUtils.JAVA_IO_TMPDIR).getAbsoluteFile();
    }

    @Override
    public File getHomeDir() {
        return new File(SystemUtils.USER_HOME).getAbsoluteFile();
    }

    @Override
    public boolean isWindows() {
        return SystemUtils.IS_OS_WINDOWS;
    }

    @Override
    public boolean isMac() {
        return SystemUtils.IS_OS_MAC_OSX;
    }

    @Override
    public boolean isLinux() {
        return SystemUtils.IS_OS_LINUX;
    }

    @Override
    public OperatingSystem getOperatingSystem() {
        // The order of checks decides the result when several flags hold: Mac comes first, then
        // Windows, then Linux. `Unknown` is returned when none holds.
        if (isMac()) {
            return OperatingSystem.Mac;
        } else if (isWindows()) {
            return OperatingSystem.Windows;
        } else if (isLinux()) {
            return OperatingSystem.Linux;
        } else {
            return OperatingSystem.Unknown;
        }
    }

    @Override
    public Date now() {
        return Date.from(Instant.now());
    }
}
