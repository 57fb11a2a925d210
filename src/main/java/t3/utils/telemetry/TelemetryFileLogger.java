package t3.utils.telemetry;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardOpenOption;

import org.bson.Document;
import org.pmw.tinylog.Logger;

import app.utils.AppPaths;

/**
 * Writes every telemetry event, one JSON line each, to "telemetry.log" in the application's
 * folder, so that developers can see what would be reported. Nothing leaves the machine.
 */
public enum TelemetryFileLogger implements EventListener {

    INSTANCE;

    private Path file;

    /**
     * Starts writing the events that the telemetry logger records from now on.
     */
    public synchronized void initialize() {
        // Repeated calls do nothing once a file is set, so the listener is added only once.
        if (file != null) {
            return;
        }
        file = AppPaths.resolve("telemetry.log");
        // With no file, no listener is added, and a later call tries again.
        if (file != null) {
            TelemetryLogger.INSTANCE.addListener(this);
        }
    }

    @Override
    public synchronized void receive(ProgressEvent e, Document details) {
        Document line = new Document("event", String.valueOf(e));
        if (details != null) {
            line.append("details", details);
        }
        try {
            Files.writeString(file, line.toJson() + System.lineSeparator(), StandardCharsets.UTF_8,
                    StandardOpenOption.CREATE, StandardOpenOption.APPEND);
        } catch (IOException ex) {
            Logger.warn(ex, "Cannot write telemetry event to {}", file);
        }
    }
}
