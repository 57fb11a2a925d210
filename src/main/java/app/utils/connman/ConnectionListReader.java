package app.utils.connman;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.function.Supplier;

import inet.ipaddr.HostName;
import org.pmw.tinylog.Logger;

/**
 * Reads connection list files (the *.list files of a repository's Connections folder): one server
 * a line, "host" or "host:port", blank lines and lines starting with # left out; and gives the
 * connections saved on this machine.
 */
public class ConnectionListReader {

    /**
     * This is asked each time getAllConfigs is called, so it gives the saved connections of that
     * moment.
     */
    private final Supplier<List<? extends ConnectionConfig>> saved;

    public ConnectionListReader(Supplier<List<? extends ConnectionConfig>> saved) {
        this.saved = saved;
    }

    /**
     * The connections of the file, in its order; a line that names no host is logged and left out.
     */
    public List<ConnectionConfig> read(Path file) throws IOException {
        List<ConnectionConfig> configs = new ArrayList<>();
        // The whole file is read at once as UTF-8; a file that can't be read or decoded fails the
        // whole call with IOException.
        for (String line : Files.readAllLines(file, StandardCharsets.UTF_8)) {
            String text = line.trim();
            if (text.isEmpty() || text.startsWith("#")) {
                continue;
            }
            HostName host = ConnectionConfig.parseHostName(text);
            if (host == null) {
                Logger.warn("Not a server in " + file + ": " + text);
                continue;
            }
            ConnectionConfig config = new ConnectionConfig(host.getHost(),
                    host.getPort() == null ? ConnectionConfig.DEFAULT_PORT : host.getPort());
            // The name keeps the trimmed line as written, with or without its port.
            config.setName(text);
            configs.add(config);
        }
        return configs;
    }

    /** The connections saved on this machine. */
    public List<? extends ConnectionConfig> getAllConfigs() {
        return saved.get();
    }
}
