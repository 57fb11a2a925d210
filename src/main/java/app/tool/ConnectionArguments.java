package app.tool;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.attribute.PosixFilePermissions;
import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang3.StringUtils;
import org.apache.commons.math3.util.Pair;
import org.pmw.tinylog.Logger;

import app.utils.ServiceType;
import app.utils.connman.Connection3;

/**
 * Builds the connection arguments of a tool run: the connection string, the authentication
 * database, and the password. Unless asked to put it on the command line, the password goes into
 * a temporary config file readable only by the user, which the returned clean-up deletes.
 */
public final class ConnectionArguments {

    private ConnectionArguments() {
    }

    /**
     * @return The clean-up to run once the process has ended, and the arguments to pass first
     */
    public static Pair<Runnable, List> prepareConnectionArgs(Executable executable, Connection3 connection,
            boolean passwordOnCommandLine) {
        List args = new ArrayList();
        args.add(new ServiceType("--uri", connection.getConnectionString()));
        if (StringUtils.isNotEmpty(connection.getUsername()) && StringUtils.isNotEmpty(connection.getAuthDatabase())
                && executable.hasKey("--authenticationDatabase")) {
            args.add(new ServiceType("--authenticationDatabase", connection.getAuthDatabase()));
        }
        Runnable cleanup = () -> {
        };
        if (connection.hasPassword()) {
            String password = connection.getPassword().withChars(String::new);
            if (passwordOnCommandLine || !executable.hasKey("--config")) {
                args.add(new ServiceType("--password", password));
            } else {
                try {
                    Path config = Files.createTempFile("tool_", ".yaml");
                    try {
                        Files.setPosixFilePermissions(config, PosixFilePermissions.fromString("rw-------"));
                    } catch (UnsupportedOperationException e) {
                        config.toFile().setReadable(false, false);
                        config.toFile().setReadable(true, true);
                    }
                    Files.write(config, ("password: \"" + password.replace("\\", "\\\\").replace("\"", "\\\"") + "\"\n")
                            .getBytes(StandardCharsets.UTF_8));
                    args.add(new ServiceType("--config", config.toString()));
                    cleanup = () -> {
                        try {
                            Files.deleteIfExists(config);
                        } catch (IOException e) {
                            Logger.warn(e, "Could not delete {}", config);
                        }
                    };
                } catch (IOException e) {
                    throw new ToolUnavailableException("Could not pass the password to " + executable.getRootPath(), e);
                }
            }
        }
        return new Pair<>(cleanup, args);
    }
}
