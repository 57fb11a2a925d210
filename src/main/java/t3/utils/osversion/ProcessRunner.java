package t3.utils.osversion;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.time.Duration;
import java.time.Instant;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.pmw.tinylog.Logger;

/**
 * Runs a short external command and collects its standard output line by line.
 */
public class ProcessRunner {

    private ProcessRunner() {
    }

    /**
     * Run a command in a new process.
     *
     * @param command a list of Strings as command arguments
     * @return a list of lines from std out of process
     * @throws IOException if an I/O error occurs
     */
    public static List<String> runCommand(List<String> command) throws IOException, InterruptedException {
        if (command == null || command.isEmpty()) {
            Logger.warn("Invalid argument to execute in process");
            return Collections.emptyList();
        }

        Logger.debug("Running command: " + command);

        final Instant startTime = Instant.now();

        // Standard error is not read. A command that writes a lot to it could fill the pipe and
        // stall.
        final Process process = new ProcessBuilder(command.toArray(new String[0])).start();

        final List<String> out = new ArrayList<>();
        String line;
        try (BufferedReader reader = new BufferedReader(new InputStreamReader(process.getInputStream()))) {
            // Output is read to the end before waitFor. Waiting first could block forever if the
            // output fills the pipe.
            while ((line = reader.readLine()) != null) {
                out.add(line);
            }
        }

        // No timeout is set, so a command that hangs blocks the caller. The exit code is ignored.
        process.waitFor();

        final Duration duration = Duration.between(startTime, Instant.now());

        // Only logs slow runs of 5 seconds or more. The output is still returned.
        if (duration.getSeconds() >= 5) {
            Logger.warn(
                String.format("%s: command took very long to run: %d milliseconds", String.join(" ", command), duration.toMillis())
            );
        }

        return out;
    }

}
