/*
 * Holds the single list of local repositories as (name, path) entries and persists it in a zip
 * file under the data directory's `git` folder. `saveRepositories` writes the list as XStream XML
 * in one zip entry. `loadRepositories` checks that entry's name and reads the list back. Both
 * methods log failures instead of throwing.
 */
package t3.localrepo;

import com.thoughtworks.xstream.XStream;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;
import java.util.Objects;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;
import java.util.zip.ZipOutputStream;

import org.pmw.tinylog.Logger;

import app.utils.AppPaths;
import app.utils.XStreamFactory;

public enum LocalRepositoryStore {

    INSTANCE;

    /**
     * `requireNonNull` makes enum initialization fail with a `NullPointerException` if no data
     * directory is known.
     */
    private final  Path repoPath = Paths.get(Objects.requireNonNull(AppPaths.getDataDirectory()).toString(), "git");
    /**
     * Returns the live list, so callers add or remove entries directly and then call
     * `saveRepositories`.
     */
    public List getLocalRepositories() {
        return localRepositories;
    }

    private List localRepositories;
    private final static String fileName = "localRepositories";

    LocalRepositoryStore() {
        localRepositories = new ArrayList<>();
    }


    public void saveRepositories() {
        try {

            if (!Files.exists(repoPath)) {
                Files.createDirectories(repoPath);
            }

            // The default open options truncate an existing file, so each save replaces the whole
            // list.
            try (ZipOutputStream zipStream = new ZipOutputStream(new BufferedOutputStream(Files.newOutputStream(Paths.get(repoPath.toString(), fileName))))) {
                XStream xstream = XStreamFactory.create();
                zipStream.putNextEntry(new ZipEntry("3t.localRepositories"));
                xstream.toXML(localRepositories, zipStream);
            }
        } catch (IOException e) {
            // Callers are not told that a save failed; only the log records it.
            Logger.error(e, "Failed to write local repositories path to file");
        }
    }

    public void loadRepositories() {
        // Clearing first means a missing or unreadable file leaves the list empty.
        localRepositories.clear();
        if (Files.notExists(Paths.get(repoPath.toString(), fileName))) {
            Logger.info("Local repositories path file does not exist: " + repoPath);
            return;
        }
        try (InputStream input = new BufferedInputStream(Files.newInputStream(Paths.get(repoPath.toString(), fileName)))) {
            XStream xstream = XStreamFactory.create();
            ZipInputStream zipInput = new ZipInputStream(input);
            // A zip with no entries makes `getNextEntry` return null. The resulting exception is
            // caught and logged, like a wrong entry name.
            if (!zipInput.getNextEntry().getName().equals("3t.localRepositories")) {
                throw new IllegalStateException();
            }
            // This replaces the list object, so a list obtained earlier from
            // `getLocalRepositories` no longer reflects the store.
            localRepositories = (List) xstream.fromXML(zipInput);
        } catch (Exception e) {
            Logger.error(e, "Failed to load Local repositories path file (unable to load file)");
        }
    }

}
