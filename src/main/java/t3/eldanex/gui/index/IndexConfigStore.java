/*
 * Saves one Index per server, database and collection as a single-entry zip file under an
 * "indexManager" folder in the application base directory. The entry holds the index's map form as
 * XStream XML. save writes the file, load reads it back into an Index and delete removes it. Each
 * of these first rejects a null connection or names that IndexFileNames.isValid refuses, and finds
 * the file from the connection's server id through resolveConfigFile. Failures are never thrown to
 * the caller: load returns null, while save and delete only log.
 */
package t3.eldanex.gui.index;

import com.thoughtworks.xstream.XStream;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.Map;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;
import java.util.zip.ZipOutputStream;

import org.pmw.tinylog.Logger;

import app.eldanex.gui.AppWindow;
import app.utils.AppPaths;
import app.utils.XStreamFactory;
import app.utils.connman.Connection2;
import t3.utils.gui.dialogs.MessageDialogs;
import t3.eldanex.gui.index.util.IndexFileNames;
import t3.eldanex.gui.index2.Index;

public class IndexConfigStore {

    /**
     * Created on the first getInstance call and reused after that, so the store root is fixed at
     * that moment.
     */
    private static IndexConfigStore instance;

    private final Path directory;

    private IndexConfigStore() {
        // The store root is the base directory plus "indexManager"; nothing is created here,
        // because save creates subdirectories when it needs them.
        directory = Paths.get(AppPaths.getBaseDirectory().toString(), "indexManager");
    }

    public static IndexConfigStore getInstance() {
        if (null == instance) {
            instance = new IndexConfigStore();
        }
        return instance;
    }

    public Path getDirectory() {
        return this.directory;
    }

    /**
     * Returns null whenever the index cannot be read: null connection, invalid names, no file, or
     * a read error that readConfig has already reported.
     */
    public Index load(Connection2 connection, String dbName, String collectionName) {

        if (null == connection || !IndexFileNames.isValid(dbName, collectionName)) {
            return null;
        }
        String serverId = connection.getSettings().getServerId();
        Path targetFile = resolveConfigFile(serverId, dbName, collectionName);

        if (!Files.exists(targetFile)) {
            Logger.info("Index configuration file does not exists: " + this.directory);
        }
        else {
            return readConfig(targetFile);
        }

        return null;
    }

    @SuppressWarnings("unchecked")
    private Index readConfig(Path targetFile) {
        XStream xStream = XStreamFactory.createXStream();
        try (ZipInputStream zis = new ZipInputStream(new BufferedInputStream(Files.newInputStream(targetFile)))) {

            ZipEntry zipEntry = zis.getNextEntry();
            if (null != zipEntry && zipEntry.getName().equals("3t.indexManager")) {
                return Index.fromMap((Map) xStream.fromXML(zis));
            }
            else {
                reportLoadError(new IllegalStateException(), this.directory);
            }
        }
        catch (Exception ex) {
            reportLoadError(ex, this.directory);
        }
        return null;

    }

    /**
     * An existing file is truncated and overwritten. The try-with-resources finishes and closes
     * the zip stream. Errors from creating the directory, resolving the path or writing are only
     * logged.
     */
    public void save(Index index, Connection2 connection, String dbName, String collectionName) {
        if (null == connection || !IndexFileNames.isValid(dbName, collectionName)) {
            return;
        }

        try {
            String serverId = connection.getSettings().getServerId();
            Path directory = resolveDirectory(serverId, dbName, collectionName);
            // The per-collection directory and its parents must exist before the output file can
            // be opened.
            if (!Files.exists(directory)) {
                Files.createDirectories(directory);
            }
            Path targetFile = resolveConfigFile(serverId, dbName, collectionName);

            try (ZipOutputStream zos = new ZipOutputStream(new BufferedOutputStream(Files.newOutputStream(targetFile)))) {
                XStream xStream = XStreamFactory.createXStream();
                zos.putNextEntry(new ZipEntry("3t.indexManager"));
                xStream.toXML(index.toMap(), zos);
            }
        }
        catch (Exception e) {
            Logger.error("Error while capturing the failed index settings " + e);
        }
    }

    /**
     * A missing file is only logged. A delete that fails with IOException is logged and not
     * thrown.
     */
    public void delete(Connection2 connection, String dbName, String collectionName) {
        if (null == connection || !IndexFileNames.isValid(dbName, collectionName)) {
            return;
        }
        String serverId = connection.getSettings().getServerId();
        Path targetFile = resolveConfigFile(serverId, dbName, collectionName);

        if (!Files.exists(targetFile)) {
            Logger.info("Index configuration file does not exists: " + this.directory);
        }
        else {
            try {
                Files.delete(targetFile);
            }
            catch (IOException e) {
                Logger.error(e, "Failed to delete index configuration from the path " + this.directory);
            }
        }
    }

    /**
     * The subdirectory name comes from IndexFileNames.directoryName and is resolved against the
     * store root.
     */
    public Path resolveDirectory(String serverId, String db, String collection) {
        return directory.resolve(IndexFileNames.directoryName(serverId, db, collection));
    }

    /**
     * IndexFileNames.fileName combines the fixed base name "failedIndexConfiguration.properties"
     * with the ids, and the result is resolved against the store root.
     */
    public Path resolveConfigFile(String serverId, String db, String collection) {
        return directory.resolve(IndexFileNames.fileName(serverId, db, collection, "failedIndexConfiguration.properties"));
    }

    /**
     * Shows an error dialog on the main window's shell that includes the exception, and also
     * writes it to the log.
     */
    private void reportLoadError(Exception e, Path file) {
        MessageDialogs.showError(AppWindow.getShell(), "Failed to load index configuration", "Unable to load file '" + file + "'", e);
        Logger.error(e, "Failed to load index configuration from the path " + file + " (unable to load file)");
    }
}
