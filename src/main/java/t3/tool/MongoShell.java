package t3.tool;

import app.utils.connman.Connection3;
import t3.utils.shell.ShellConfig;
import t3.utils.shell.ShellException;
import t3.utils.shell.ShellResolver;

/**
 * The MongoDB Shell executable that a connection runs: the shell chosen in the preferences (or the
 * best one available), with its path checked to exist.
 */
public final class MongoShell {

    /**
     * Resolved by ShellResolver from the preferences; the path comes from it.
     */
    private final ShellConfig config;
    /**
     * Fixed when the object is made, so a shell removed later is not noticed here.
     */
    private final String path;

    private MongoShell(ShellConfig config, String path) {
        this.config = config;
        this.path = path;
    }

    /**
     * Locates the shell for the connection.
     *
     * @throws ShellException if the chosen shell's executable is not set or not found
     */
    public static MongoShell create(Connection3 connection) throws ShellException {
        // Throws ShellException when the chosen shell's executable is not set or not found, so no
        // MongoShell exists without a path.
        ShellConfig config = ShellResolver.resolveShell();
        return new MongoShell(config, config.resolvePath());
    }
}
