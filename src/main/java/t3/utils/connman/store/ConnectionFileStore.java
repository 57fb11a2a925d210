package t3.utils.connman.store;

import java.io.IOException;
import java.io.InputStream;
import java.net.InetSocketAddress;
import java.net.Proxy;
import java.nio.charset.StandardCharsets;
import java.nio.file.DirectoryStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import com.thoughtworks.xstream.XStream;
import com.thoughtworks.xstream.converters.basic.AbstractSingleValueConverter;
import com.thoughtworks.xstream.security.ArrayTypePermission;
import org.eclipse.swt.widgets.Shell;
import org.pmw.tinylog.Logger;

import app.utils.AppPaths;
import app.utils.XStreamFactory;
import app.utils.connman.Connection3;
import app.utils.connman.ConnectionConfig;
import t3.utils.ai.MasterKeyStore;
import t3.utils.ai.secret.EncryptedSecret;
import t3.utils.ai.secret.PasswordTransformer;
import t3.utils.gui.dialogs.MessageDialogs;
import t3.utils.ssh.SecretConverter;
import t3.veltavio.connection.SqlConnection;

/**
 * The connection files kept one per connection ({@code *.conn}), MongoDB and SQL ones, in the
 * folder {@code connections} of the user's settings folder. Their passwords are stored encrypted
 * under the active key store (as {@link SecretConverter} writes them), so they are re-encrypted
 * when the key store changes, and the files are deleted once the connections are kept under a
 * private key store.
 */
public class ConnectionFileStore {

    /** The folder, in the user's settings folder, that holds the connection files. */
    static final String FOLDER_NAME = "connections";

    /** The extension of a connection file; the file is named by the connection's id. */
    static final String EXTENSION = ".conn";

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
    public void convertPasswords(MasterKeyStore current, MasterKeyStore target) {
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
     * The MongoDB connections of the files; a file that cannot be read is logged and skipped.
     */
    public List<Connection3> load() {
        return load(Connection3.class);
    }

    /**
     * The connections of this kind (MongoDB or SQL) in the files; a file that cannot be read is
     * logged and skipped.
     */
    public <T extends ConnectionConfig> List<T> load(Class<T> type) {
        final List<T> connections = new ArrayList<>();
        final XStream xStream = newXStream();
        for (Path file : getFiles()) {
            try (InputStream in = Files.newInputStream(file)) {
                final Object connection = xStream.fromXML(in);
                if (type.isInstance(connection)) {
                    connections.add(type.cast(connection));
                }
            } catch (Exception e) {
                Logger.error(e, "Cannot read the connection file {}", file);
            }
        }
        return connections;
    }

    /**
     * Writes the connection to its file, its passwords encrypted.
     */
    public void save(ConnectionConfig connection) {
        final Path folder = AppPaths.resolve(FOLDER_NAME);
        if (folder == null) {
            return;
        }
        final Path file = folder.resolve(connection.getId() + EXTENSION);
        try {
            Files.createDirectories(folder);
            final Path temp = file.resolveSibling(file.getFileName() + ".tmp");
            Files.writeString(temp, newXStream().toXML(connection), StandardCharsets.UTF_8);
            Files.move(temp, file, StandardCopyOption.REPLACE_EXISTING, StandardCopyOption.ATOMIC_MOVE);
        } catch (Exception e) {
            Logger.error(e, "Failed to write the connection file {}", file);
        }
    }

    /**
     * Deletes the file of the connection with this id.
     */
    public void delete(UUID id) {
        final Path folder = AppPaths.resolve(FOLDER_NAME);
        if (folder == null) {
            return;
        }
        try {
            Files.deleteIfExists(folder.resolve(id + EXTENSION));
        } catch (IOException e) {
            Logger.error(e, "Failed to delete the connection file of {}", id);
        }
    }

    /**
     * Reads and writes a connection: passwords as encrypted values, a proxy as "TYPE host:port".
     */
    private static XStream newXStream() {
        final XStream xStream = XStreamFactory.newXStream();
        xStream.addPermission(ArrayTypePermission.ARRAYS);
        xStream.alias("connection", Connection3.class);
        xStream.alias("sqlConnection", SqlConnection.class);
        // the importer a connection came from is not one of its settings
        xStream.omitField(ConnectionConfig.class, "source");
        EncryptedSecret.registerConverters(xStream);
        final SecretConverter secrets = new SecretConverter();
        xStream.registerConverter(new AbstractSingleValueConverter() {
            @Override
            public boolean canConvert(Class type) {
                return Connection3.Secret.class.equals(type);
            }

            @Override
            public String toString(Object value) {
                final Connection3.Secret secret = (Connection3.Secret) value;
                return secret.hasValue() ? secrets.toString(secret.withChars(cs -> new EncryptedSecret(cs, true))) : "";
            }

            @Override
            public Object fromString(String text) {
                final Connection3 holder = new Connection3();
                ((EncryptedSecret) secrets.fromString(text)).useChars(cs -> holder.setPassword((char[]) cs, false));
                return holder.getPassword();
            }
        });
        xStream.registerConverter(new AbstractSingleValueConverter() {
            @Override
            public boolean canConvert(Class type) {
                return Proxy.class.equals(type);
            }

            @Override
            public String toString(Object value) {
                final Proxy proxy = (Proxy) value;
                final InetSocketAddress address = (InetSocketAddress) proxy.address();
                return address == null ? proxy.type().name()
                        : proxy.type().name() + " " + address.getHostString() + ":" + address.getPort();
            }

            @Override
            public Object fromString(String text) {
                final String[] parts = text.trim().split(" ", 2);
                if (parts.length < 2) {
                    return Proxy.NO_PROXY;
                }
                final int colon = parts[1].lastIndexOf(':');
                return new Proxy(Proxy.Type.valueOf(parts[0]), InetSocketAddress.createUnresolved(
                        parts[1].substring(0, colon), Integer.parseInt(parts[1].substring(colon + 1))));
            }
        });
        return xStream;
    }

    /**
     * The text with each encrypted value re-encrypted under the target key store.
     */
    static String convert(String content, MasterKeyStore current, MasterKeyStore target) {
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
