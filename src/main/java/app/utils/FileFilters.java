package app.utils;

/**
 * A filter of a file dialog: its name and the file name patterns it shows, such as
 * ("JSON Files", "*.json").
 */
public class FileFilters {

    /**
     * Static fields are set in the order written. ALL_FILES must stay above the *_NAMES aliases,
     * or they would be null.
     */
    public static final FileFilters ALL_FILES = new FileFilters("All Files", "*.*");
    public static final FileFilters JSON_FILES = new FileFilters("JSON Files", "*.json");
    public static final FileFilters SCRIPT_FILES = new FileFilters("JavaScript Files", "*.js");
    public static final FileFilters CONNECTION_FILES = new FileFilters("Connection Files", "*.conn");
    public static final FileFilters ANALYSIS_EXTENSIONS = new FileFilters("Schema Analysis Files", "*.analysis");
    /**
     * This and the other *_NAMES constants are the same object as ALL_FILES, so == cannot tell
     * them apart.
     */
    public static final FileFilters ANALYSIS_NAMES = ALL_FILES;
    /**
     * This is decided once, when the class loads. Off Windows, "*" lists every file, since
     * executables there carry no fixed extension.
     */
    public static final FileFilters EXECUTABLES = OperatingSystem.isWindows()
            ? new FileFilters("Executables", "*.exe") : new FileFilters("Executables", "*");
    /**
     * id_* matches by name rather than by extension, as in id_rsa.
     */
    public static final FileFilters KEY_FILES = new FileFilters("Private Key Files", "*.pem;*.key;*.ppk;id_*");
    public static final FileFilters PEM_FILES = new FileFilters("PEM Files", "*.pem;*.crt;*.cer");
    public static final FileFilters CERT_EXTENSIONS = new FileFilters("Certificate Files", "*.pem;*.crt;*.cer;*.der");
    public static final FileFilters CERT_NAMES = ALL_FILES;
    public static final FileFilters CERTIFICATE_FILTER_EXTENSIONS = new FileFilters("Certificate Files", "*.pem;*.crt;*.cer;*.der;*.p12;*.pfx");
    public static final FileFilters CERTIFICATE_FILTER_NAMES = ALL_FILES;

    private final String name;
    private final String patterns;

    /**
     * A filter of the given name; patterns are separated by ';', as SWT file dialogs take them.
     */
    public FileFilters(String name, String patterns) {
        this.name = name;
        this.patterns = patterns;
    }

    public String getName() {
        return name;
    }

    public String getPatterns() {
        return patterns;
    }

    @Override
    public String toString() {
        // For example "JSON Files (*.json)".
        return name + " (" + patterns + ")";
    }
}
