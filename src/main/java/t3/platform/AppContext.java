package t3.platform;

/**
 * Static holder for the platform service implementations.
 */
public class AppContext {
    private static SystemEnvironment systemEnvironment;
    private static FileAccess fileAccess;
    private static UrlReader urlReader;

    static {
        // Defaults are installed when the class loads, so the getters return an implementation
        // unless a setter was given null.
        initialize();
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
        urlReader = new PageReporter();
    }
}
