/*
 * Shell configuration for an executable path chosen by the user, resolved only by checking that
 * the file exists.
 */
package t3.utils.shell;

import com.google.common.base.Strings;

import java.io.File;
import java.util.Objects;

public class UserSpecifiedShell extends ShellConfig {
    protected final String path;

    protected UserSpecifiedShell(String path) {
        super(LibraryOrigin.USER_SPECIFIED, ShellVersion.AUTO);
        this.path = path;
    }

    @Override
    public String getPath() {
        // note: the configured path should be used here
        return this.path;
    }

    @Override
    public String resolvePath() throws ShellException {
        // The trimmed path is what gets checked and returned, while getPath returns the raw value.
        String path = Strings.nullToEmpty(this.path).trim();
        if (path.isEmpty()) {
            throw new ShellException(this.shell, "No valid shell executable has been defined.");
        }

        try {
            if (!new File(path).exists()) {
                throw new ShellException(this.shell, path, "The executable cannot be found.");
            }
            return path;
        }
        catch (ShellException e) {
            throw e;
        }
        catch (Exception e) {
            throw new ShellException(this.shell, path, "The executable cannot be found: " + e.getMessage(), e);
        }
    }

    @Override
    public boolean equals(Object o) {
        // super.equals already requires the same class, so the cast is safe; two instances are
        // equal only with matching paths, both null counting as a match.
        if (!super.equals(o)) return false;
        UserSpecifiedShell that = (UserSpecifiedShell) o;
        return Objects.equals(this.path, that.path);
    }

    @Override
    public int hashCode() {
        return super.hashCode() + (this.path != null ? 31 * this.path.hashCode() : 0);
    }

    @Override
    public String getLabel() {
        return "User Specified";
    }

}
