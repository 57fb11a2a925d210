package t3.platform;

import java.io.File;

/**
 * Static holder for the platform service implementations.
 */
public class AppContext {
    private static final AppContext INSTANCE = new AppContext();
    private static SystemEnvironment systemEnvironment;
    private static FileAccess fileAccess;
    private static UrlReader urlReader;

    static {
        // Defaults are installed when the class loads, so the getters return an implementation
        // unless a setter was given null.
        initialize();
    }

    /**
     * @return The holder, for callers that ask it for the platform's folders
     */
    public static AppContext getInstance() {
        return INSTANCE;
    }

    public File getUserHomeDirectory() {
        return systemEnvironment.getHomeDir();
    }

    public File getTempDirectory() {
        return systemEnvironment.getTempDir();
    }

    /**
     * @return The file name of this process's program, or {@code null} when the system doesn't tell
     */
    public String getProcessName() {
        return ProcessHandle.current().info().command().map(c -> new File(c).getName()).orElse(null);
    }

    public static SystemEnvironment getSystemEnvironment() {
        return systemEnvironment;
    }

    public static FileAccess getFileAccess() {
        return fileAccess;
    }

    public static UrlReader getUrlReader() {
        return urlReader;
    }

    public static void setSystemEnvironment(SystemEnvironment systemEnvironment) {
        AppContext.systemEnvironment = systemEnvironment;
    }

    public static void setFileAccess(FileAccess fileAccess) {
        AppContext.fileAccess = fileAccess;
    }

    public static void setUrlReader(UrlReader urlReader) {
        AppContext.urlReader = urlReader;
    }

    /**
     * Resets all three services to the defaults, discarding any installed through the setters.
     */
    public static void initialize() {
        systemEnvironment = new DefaultSystemEnvironment();
        fileAccess = new DefaultFileAccess();
        urlReader = new DefaultUrlReader();
    }
}
