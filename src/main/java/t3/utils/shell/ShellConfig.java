package t3.utils.shell;

import com.google.common.base.Strings;

import java.util.Objects;

import org.apache.commons.lang3.StringUtils;

/**
 * Base for one way of locating the shell. Identity is origin plus version; subclasses with more
 * state extend equals.
 */
public abstract class ShellConfig {

    private static final String TYPE_PREFIX = "mongo";
    protected final LibraryOrigin shell;
    private final ShellVersion version;

    @Deprecated
    public static String keyFor(LibraryOrigin shell) {
        // Gives "mongo:<origin key>", e.g. "mongo:bundled".
        return TYPE_PREFIX + ":" + shell.getPropertiesKey();
    }

    @Deprecated
    public final String getKey() {
        return keyFor(this.shell);
    }

    protected ShellConfig(LibraryOrigin shell, ShellVersion version) {
        // A null version becomes AUTO, so version getters never see null.
        this.version = version != null ? version : ShellVersion.AUTO;
        this.shell = shell;
    }

    /**
     * Gets a value indicating whether this instance is available/valid
     */
    public boolean isAvailable() { return false; }

    /**
     * Gets the version string associated with the shell
     */
    public String getVersionString() {
        return this.version.getVersionString();
    }

    public ShellVersion getVersion() {
        return this.version;
    }

    public LibraryOrigin getShell() {
        return shell;
    }

    /**
     * Resolves the path to the shell executable. Implementations may return different values
     * depending on the version. Does not validate the path itself.
     */
    public abstract String getPath();

    /**
     * Resolves the path to the shell executable. Ensures the file is available and returns the path to it.
     *
     * @throws ShellException if the executable is not available or validation failed
     * @return the path to the shell executable
     */
    public abstract String resolvePath() throws ShellException;

    public String getTypeName() {
        // note: the typename must be constant e.g. when used in property keys
        return "mongo";
    }

    public String toString() {
        return this.getTypeName();
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        ShellConfig that = (ShellConfig) o;
        return this.shell == that.shell && this.version == that.version;
    }

    @Override
    public int hashCode() {
        return Objects.hash(this.shell, this.version);
    }

    /**
     * Format is parsed back by ShellResolver.SHELL_PATTERN. For example, the on-path shell gives
     * "mongo:on_path:AUTO|". Type, origin and version must not contain ':'.
     */
    public String describe() {
        String path = StringUtils.trimToEmpty(this.getPath());
        return String.format("%s:%s:%s|%s",
                this.getTypeName(), this.shell.getPropertiesKey(),
                Strings.nullToEmpty(this.version.getPropertyString()), path);
    }

    public abstract String getLabel();
}
