/*
 * Failure to locate or prepare a shell executable, recording which origin failed and an optional
 * detail such as the path involved.
 */
package t3.utils.shell;

import com.google.common.base.Strings;

public class ShellException extends Exception {
    private final LibraryOrigin shell;
    private final String detail;

    public ShellException(LibraryOrigin shell, String message) {
        this(shell, null, message);
    }

    public ShellException(LibraryOrigin shell, String detail, String message) {
        super(message);
        this.shell = shell;
        // Null becomes empty and surrounding whitespace is trimmed, so getDetail never returns
        // null.
        this.detail = Strings.nullToEmpty(detail).trim();
    }

    public ShellException(LibraryOrigin shell, String detail, String message, Throwable e) {
        super(message, e);
        this.shell = shell;
        this.detail = Strings.nullToEmpty(detail).trim();
    }

    public LibraryOrigin getShell() { return this.shell; }
    public String getDetail() { return this.detail; }
}
