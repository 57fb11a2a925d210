/*
 * Scans only the top level of the JVM temp directory for regular files named s3t-*.key.
 * KeyFileEraser erases each one before the file is deleted, and the sweep's duration is logged.
 * Failures become warnings and are never thrown: one bad file does not stop the rest, and a failed
 * scan ends the sweep.
 */
package app.utils;

import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.concurrent.TimeUnit;
import java.util.regex.Pattern;
import java.util.stream.Stream;

import org.apache.commons.lang3.time.StopWatch;
import org.pmw.tinylog.Logger;

public class TempFileCleaner {

    /**
     * Erase temp files.
     */
    public static void eraseTempFiles() {
        StopWatch watch = new StopWatch();

        watch.start();
        Path tempDir = Paths.get(System.getProperty("java.io.tmpdir"));

        // Depth 1 means direct children only; the stream holds an open directory handle, hence
        // try-with-resources.
        try (Stream<Path> stream = Files.find(tempDir, 1, (path, attributes) -> attributes.isRegularFile())) {

            // Quoting keeps the hyphen and dot literal, so only names that start with "s3t-" and
            // end with ".key" match.
            String pattern = "^" + Pattern.quote("s3t-") + ".*" + Pattern.quote(".key") + "$";
            Object[] temp = stream.filter(p -> p.toFile().getName().matches(pattern)).toArray();

            for (Object pathObject : temp) {
                try {
                    Path path = (Path) pathObject;
                    try {
                        // An erase failure is only logged, and the file is still deleted
                        // afterwards.
                        KeyFileEraser.erase(path);
                    } catch (Exception e) {
                        Logger.warn(e, "Could not erase temp file '" + path.toString() + "'");
                    }
                    // A delete failure goes to the outer handler, so the loop moves on to the next
                    // file.
                    Files.delete(path);
                } catch (Exception ex) {
                    Logger.warn(ex, "Error while erasing temp file '" + pathObject + "'");
                }
            }

        } catch (Exception ex) {
            Logger.warn(ex, "Error while erasing temp files.");
        }
        watch.stop();

        Logger.info("Erasing temp files took " + watch.getTime(TimeUnit.MILLISECONDS) + " ms");
    }

}
