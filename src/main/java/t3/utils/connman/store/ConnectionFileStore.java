package t3.utils.connman.store;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.DirectoryStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.eclipse.swt.widgets.Shell;
import org.pmw.tinylog.Logger;

import app.utils.AppPaths;
import t3.utils.ai.Endpoint;
import t3.utils.ai.secret.EncryptedSecret;
import t3.utils.ai.secret.PasswordTransformer;
import t3.utils.gui.dialogs.MessageDialogs;
import t3.utils.ssh.SecretConverter;

/**
 * The connection files kept one per connection ({@code *.conn}) in the folder {@code connections}
 * of the user's settings folder. Their passwords are stored encrypted under the active key store
 * (as {@link SecretConverter} writes them), so they are re-encrypted when the key store changes,
 * and the files are deleted once the connections are kept under a private key store.
 */
public class ConnectionFileStore {

    /** The folder, in the user's settings folder, that holds the connection files. */
    static final String FOLDER_NAME = "connections";

    /** An encrypted value as an element's text: "1:salt:ciphertext" (Base64). */
    private static final Pattern SECRET = Pattern.compile(">(\\s*)(1:[A-Za-z0-9+/]+=*:[A-Za-z0-9+/]+=*)(\\s*)<");

    private final Shell shell;

    public ConnectionFileStore() {
        this(null);
    }

    /**
     * @param shell the shell that errors are shown on; without one they are only logged
     */
    public ConnectionFileStore(Shell shell) {
        this.shell = shell;
    }

    /**
     * The files this store holds; none when the user's settings folder is missing.
     */
    protected List<Path> getFiles() {
        final List<Path> files = new ArrayList<>();
        final Path folder = AppPaths.resolve(FOLDER_NAME);
        if (folder == null || !Files.isDirectory(folder)) {
            return files;
        }
        try (DirectoryStream<Path> stream = Files.newDirectoryStream(folder, "*.conn")) {
            stream.forEach(files::add);
        } catch (IOException e) {
            Logger.error(e, "Cannot list the connection files in {}", folder);
        }
        return files;
    }

    /**
     * True when connection files exist, which a switch to a private key store migrates and
     * deletes.
     */
    public boolean needsMigration() {
        return !getFiles().isEmpty();
    }

    /**
     * Re-encrypts the passwords of every file from the current key store's key to the target's. A
     * file is rewritten only once all its passwords are converted; a file that fails is left as
     * it was and the error is shown.
     */
    public void convertPasswords(Endpoint current, Endpoint target) {
        for (Path file : getFiles()) {
            try {
                final String content = Files.readString(file, StandardCharsets.UTF_8);
                final String converted = convert(content, current, target);
                if (!converted.equals(content)) {
                    final Path temp = file.resolveSibling(file.getFileName() + ".tmp");
                    Files.writeString(temp, converted, StandardCharsets.UTF_8);
                    Files.move(temp, file, StandardCopyOption.REPLACE_EXISTING, StandardCopyOption.ATOMIC_MOVE);
                }
            } catch (Exception e) {
                Logger.error(e, "Failed to convert the passwords of {}", file);
                if (shell != null && !shell.isDisposed()) {
                    MessageDialogs.showError(shell, "Convert Passwords",
                            "Failed to convert the passwords of the connection file " + file, e);
                }
            }
        }
    }

    /**
     * Deletes the files of this store.
     */
    public void deleteLegacyFiles() {
        for (Path file : getFiles()) {
            try {
                Files.deleteIfExists(file);
            } catch (IOException e) {
                Logger.error(e, "Failed to delete the connection file {}", file);
            }
        }
    }

    /**
     * The text with each encrypted value re-encrypted under the target key store.
     */
    static String convert(String content, Endpoint current, Endpoint target) {
        final SecretConverter converter = new SecretConverter();
        final Matcher matcher = SECRET.matcher(content);
        final StringBuilder result = new StringBuilder();
        while (matcher.find()) {
            final EncryptedSecret secret = (EncryptedSecret) converter.fromString(matcher.group(2));
            final String value = converter.toString(PasswordTransformer.convert(secret, current, target));
            matcher.appendReplacement(result,
                    Matcher.quoteReplacement(">" + matcher.group(1) + value + matcher.group(3) + "<"));
        }
        matcher.appendTail(result);
        return result.toString();
    }
}
