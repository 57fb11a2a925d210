/*
 * Keeps the set of tip topics the user has reached and saves it to a zip file under the data
 * directory, so progress survives restarts. initialize loads the saved set, then registers this
 * instance with the telemetry logger and the progress notifier, so both kinds of event reach
 * processEvent. processEvent looks each event up in the tip registry. When the topic is not yet
 * held, it adds the topic, rewrites the whole set to disk and refreshes the main window.
 */
package t3.utils.progress;

import com.thoughtworks.xstream.XStream;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.HashSet;
import java.util.Objects;
import java.util.Set;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;
import java.util.zip.ZipOutputStream;

import org.bson.Document;
import org.pmw.tinylog.Logger;

import app.eldanex.gui.AppWindow;
import t3.eldanex.gui.tips.TipRegistry;
import t3.eldanex.gui.tips.TipTopic;
import app.utils.AppPaths;
import app.utils.XStreamFactory;
import t3.utils.telemetry.EventListener;
import t3.utils.telemetry.ProgressEvent;
import t3.utils.telemetry.TelemetryLogger;

/**
 * Tracks progress based on telemetry, persists data support resuming afterwards
 */
public enum ProgressTracker implements ProgressListener, EventListener {
    INSTANCE;

    /**
     * requireNonNull makes creating INSTANCE fail if the data directory is null.
     */
    private final Path progressPath = Paths.get(Objects.requireNonNull(AppPaths.getDataDirectory()).toString(), "progress");
    private static final String fileName = "progress_v1";

    /**
     * Raw set of TipTopic values; loadProgress can replace the object, so holders of an earlier
     * reference may see a stale set.
     */
    private Set progress = new HashSet<>();

    /**
     * Loading comes before registration, so the first events are compared with the saved set and
     * not with an empty one.
     */
    public void initialize() {
        loadProgress();
        TelemetryLogger.INSTANCE.addListener(this);
        ProgressNotifier.INSTANCE.setListener(this);
    }

    public void writeProgress() {
        try {
            if (!Files.exists(progressPath)) {
                Files.createDirectories(progressPath);
            }

            // The output stream truncates any existing file, so each call replaces the stored set
            // with the full current set in one entry.
            try (ZipOutputStream zipOutputStream = new ZipOutputStream(new BufferedOutputStream(
                    Files.newOutputStream(Paths.get(progressPath.toString(), fileName))))) {
                XStream xStream = XStreamFactory.createXStream();
                zipOutputStream.putNextEntry(new ZipEntry("3t.progress"));
                // TipTopic elements are written under the name feature, and loadProgress maps that
                // name back.
                xStream.alias("feature", TipTopic.class);
                xStream.toXML(progress, zipOutputStream);
            }
        } catch (IOException e) {
            Logger.error(e, "Failed to write progress for quickstart tab to file");
        }

    }

    public void loadProgress() {
        // Cleared first, so a missing or unreadable file leaves an empty set.
        progress.clear();

        if (Files.notExists(Paths.get(progressPath.toString(), fileName))) {
            Logger.info("Progress file does not exist: " + progressPath);
            return;
        }

        try (InputStream fs = new BufferedInputStream(Files.newInputStream(Paths.get(progressPath.toString(), fileName)))) {
            XStream xstream = XStreamFactory.createXStream();
            ZipInputStream zs = new ZipInputStream(fs);
            ZipEntry zipEntry = zs.getNextEntry();

            // Only a file whose first entry is named 3t.progress is read. Any other name, or no
            // entry at all, throws, and the catch only logs it.
            if (zipEntry.getName().equals("3t.progress")) {
                // Each alias maps one element name to TipTopic, so XML that uses any of these
                // names deserializes into the same type.
                xstream.alias("t3.eldanex.gui.p.cmyl", TipTopic.class);
                xstream.alias("t3.eldanex.gui.p.wRYW", TipTopic.class);
                xstream.alias("t3.eldanex.gui.p.r2Kw", TipTopic.class);
                xstream.alias("t3.eldanex.gui.p.b", TipTopic.class);
                xstream.alias("feature", TipTopic.class);
                progress = (HashSet) xstream.fromXML(zs);
            } else
                throw new IllegalStateException();

        } catch (Exception ignored) {
            Logger.error(ignored, "Failed to load progress (unable to load file)");
        }
    }

    /**
     * Returns the live set, not a copy.
     */
    public Set getProgress() {
        return progress;
    }

    @Override
    public void receive(ProgressEvent milestone, Document meta) {
        processEvent(milestone);
    }

    @Override
    public void receive(ProgressMilestone milestone) {
        processEvent(milestone);
    }

    private void processEvent(Enum event) {
        // If the event is a feature in our feature registry
        // Then persist on disk that user has unlocked
        // that feature

        TipTopic v = (TipTopic) TipRegistry.eventToTipMap.get(event);
        // A topic already held is skipped, so a repeated event causes no disk write and no window
        // refresh.
        if (v != null && !progress.contains(v)) {
            progress.add(v);
            writeProgress();
            AppWindow.getInstance().refreshWindow();
        }
    }

}
