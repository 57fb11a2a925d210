package t3.utils.files.editor;

import com.mongodb.MongoClientSettings;
import com.mongodb.client.MongoDatabase;
import com.mongodb.client.gridfs.GridFSBucket;
import com.mongodb.client.gridfs.GridFSBuckets;
import com.mongodb.client.gridfs.GridFSFindIterable;
import com.mongodb.client.gridfs.model.GridFSFile;
import com.mongodb.client.model.Filters;
import com.mongodb.client.model.Updates;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.regex.Pattern;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import org.apache.commons.lang3.StringUtils;
import org.bson.BsonDocumentWrapper;
import org.bson.BsonValue;
import org.bson.Document;
import org.bson.conversions.Bson;
import org.bson.types.ObjectId;
import org.eclipse.swt.program.Program;
import org.eclipse.swt.widgets.Display;
import org.pmw.tinylog.Logger;

import app.utils.NamedThread;
import app.utils.connman.Connection2;
import t3.utils.codec.DocumentConverter;
import t3.utils.gridfs.ColumnType;
import t3.utils.gridfs.FileListener;
import t3.utils.gridfs.FilePage;
import t3.utils.gridfs.GridFsBucket;
import t3.utils.gridfs.GridFsFile;
import t3.utils.gui.dialogs.MessageDialogs;
import t3.utils.jsoneditor.IsoDateUtils;
import t3.utils.swt.UiThread;

/**
 * The file operations of the GridFS view, done with the driver's GridFS buckets on a background
 * thread: finding files page by page, adding files and folders, saving, opening, renaming,
 * changing metadata and removing files. The view is told the outcome on the UI thread, and always
 * that the operation finished.
 */
public class DataEditor {

    private static final int DEFAULT_PAGE_SIZE = 100;

    private final Map<FileListener, Thread> running = new ConcurrentHashMap<>();

    /** A piece of GridFS work that may fail. */
    private interface Work {
        void run() throws Exception;
    }

    // ------------------------------------------------------------------ finding files

    /**
     * @return {@code false} if the text is neither empty nor an ObjectId
     */
    public boolean findFileById(Connection2 c, String db, String bucketName, GridFsBucket bucket, String idText,
                                int skip, int limit, ColumnType sortField, int sortOrder) {
        String text = StringUtils.trimToEmpty(idText);
        if (!text.isEmpty() && !ObjectId.isValid(text)) {
            return false;
        }
        Bson filter = text.isEmpty() ? new Document() : Filters.eq("_id", new ObjectId(text));
        loadPage(c, db, bucketName, bucket, filter, skip, limit, sortField, sortOrder);
        return true;
    }

    /**
     * Finds the files whose name contains the text, ignoring case.
     */
    public boolean findFilesByName(Connection2 c, String db, String bucketName, GridFsBucket bucket, String namePart,
                                   int skip, int limit, ColumnType sortField, int sortOrder) {
        String text = StringUtils.defaultString(namePart);
        Bson filter = text.isEmpty() ? new Document()
                : Filters.regex("filename", Pattern.compile(Pattern.quote(text), Pattern.CASE_INSENSITIVE));
        loadPage(c, db, bucketName, bucket, filter, skip, limit, sortField, sortOrder);
        return true;
    }

    /**
     * @return {@code false} if the text is neither empty nor an ISO date
     */
    public boolean findFilesByDate(Connection2 c, String db, String bucketName, GridFsBucket bucket, String dateText,
                                   boolean after, int skip, int limit, ColumnType sortField, int sortOrder) {
        String text = StringUtils.trimToEmpty(dateText);
        Date date = text.isEmpty() ? null : IsoDateUtils.parseDate(text);
        if (!text.isEmpty() && date == null) {
            return false;
        }
        Bson filter = date == null ? new Document()
                : after ? Filters.gt("uploadDate", date) : Filters.lt("uploadDate", date);
        loadPage(c, db, bucketName, bucket, filter, skip, limit, sortField, sortOrder);
        return true;
    }

    /**
     * @return {@code false} if the text is neither empty nor a whole number of bytes
     */
    public boolean findFilesBySize(Connection2 c, String db, String bucketName, GridFsBucket bucket, String sizeText,
                                   boolean larger, int skip, int limit, ColumnType sortField, int sortOrder) {
        String text = StringUtils.trimToEmpty(sizeText);
        if (!text.isEmpty() && !StringUtils.isNumeric(text)) {
            return false;
        }
        Bson filter = text.isEmpty() ? new Document()
                : larger ? Filters.gt("length", Long.parseLong(text)) : Filters.lt("length", Long.parseLong(text));
        loadPage(c, db, bucketName, bucket, filter, skip, limit, sortField, sortOrder);
        return true;
    }

    private void loadPage(Connection2 c, String db, String bucketName, GridFsBucket bucket, Bson filter, int skip,
                          int limit, ColumnType sortField, int sortOrder) {
        run(bucket, "GridFS find", () -> {
            FilePage page = readPage(c.getDatabase(db), bucketName, filter, skip, limit, sortField, sortOrder);
            UiThread.asyncExec(() -> bucket.onPageLoaded(page));
        });
    }

    /**
     * @param sortOrder 1 ascending, -1 descending, 0 unsorted
     */
    static FilePage readPage(MongoDatabase database, String bucketName, Bson filter, int skip, int limit,
                             ColumnType sortField, int sortOrder) {
        int total = (int) database.getCollection(bucketName + ".files").countDocuments(filter);
        // A skip of -1 asks for the last page, which starts at the last multiple of the limit below the total.
        if (skip < 0) {
            skip = limit > 0 && total > 0 ? (total - 1) / limit * limit : 0;
        }
        GridFSFindIterable found = GridFSBuckets.create(database, bucketName).find(filter).skip(skip);
        if (limit > 0) {
            found = found.limit(limit);
        }
        if (sortField != null && sortOrder != 0) {
            found = found.sort(new Document(sortField.toString(), sortOrder));
        }
        List<GridFsFile> files = new ArrayList<>();
        for (GridFSFile file : found) {
            files.add(GridFsFile.fromGridFsFile(file));
        }
        FilePage page = new FilePage();
        page.offset = skip;
        page.limit = limit;
        page.count = files.size();
        page.total = total;
        page.files = files;
        return page;
    }

    // ------------------------------------------------------------------ adding files

    /**
     * Adds the files, named by their file name or, with absolutePath, their full path; with
     * replace, files of the same name are removed first.
     */
    public void addFiles(Connection2 c, String db, String bucketName, GridFsBucket bucket, List<File> files,
                         boolean absolutePath, boolean replace) {
        run(bucket, "GridFS add", () -> {
            GridFSBucket gridFs = GridFSBuckets.create(c.getDatabase(db), bucketName);
            int done = 0;
            for (File file : files) {
                checkCancelled();
                GridFsFile added = upload(gridFs, file, absolutePath ? file.getAbsolutePath() : file.getName(), replace);
                int percent = ++done * 100 / files.size();
                UiThread.asyncExec(() -> {
                    bucket.onFileAdded(added, replace);
                    bucket.setProgress(percent);
                });
            }
            UiThread.asyncExec(bucket::refreshTable);
        });
    }

    public boolean uploadFile(Connection2 c, String db, String bucketName, GridFsBucket bucket, String filePath,
                              int offset, int length, ColumnType cType, int colIndex) {
        return upload(c, db, bucketName, bucket, filePath, false, false, offset, length, cType, colIndex);
    }

    public boolean uploadFolder(Connection2 c, String db, String bucketName, GridFsBucket bucket, String folderPath,
                                int offset, int length, ColumnType cType, int colIndex) {
        return upload(c, db, bucketName, bucket, folderPath, true, false, offset, length, cType, colIndex);
    }

    /**
     * @param absolutePath whether the file is named by its full path
     */
    public boolean uploadFileAs(Connection2 c, String db, String bucketName, GridFsBucket bucket, String filePath,
                                boolean absolutePath, int offset, int length, ColumnType cType, int colIndex) {
        return upload(c, db, bucketName, bucket, filePath, false, absolutePath, offset, length, cType, colIndex);
    }

    public boolean uploadFolderAs(Connection2 c, String db, String bucketName, GridFsBucket bucket, String folderPath,
                                  boolean absolutePath, int offset, int length, ColumnType cType, int colIndex) {
        return upload(c, db, bucketName, bucket, folderPath, true, absolutePath, offset, length, cType, colIndex);
    }

    /**
     * Uploads a file, or every file under a folder (named by their path from the folder's parent,
     * or their full path), then reads the page again.
     *
     * @return {@code false} if there is no such file or folder
     */
    private boolean upload(Connection2 c, String db, String bucketName, GridFsBucket bucket, String path,
                           boolean folder, boolean absolutePath, int offset, int length, ColumnType sortField,
                           int sortOrder) {
        File source = new File(path);
        if (folder ? !source.isDirectory() : !source.isFile()) {
            return false;
        }
        run(bucket, "GridFS upload", () -> {
            MongoDatabase database = c.getDatabase(db);
            GridFSBucket gridFs = GridFSBuckets.create(database, bucketName);
            if (folder) {
                Path base = source.getAbsoluteFile().toPath().getParent();
                List<Path> paths;
                try (Stream<Path> walk = Files.walk(source.toPath())) {
                    paths = walk.filter(Files::isRegularFile).collect(Collectors.toList());
                }
                for (Path file : paths) {
                    checkCancelled();
                    String name = absolutePath || base == null ? file.toAbsolutePath().toString()
                            : base.relativize(file.toAbsolutePath()).toString().replace(File.separatorChar, '/');
                    upload(gridFs, file.toFile(), name, false);
                }
            } else {
                upload(gridFs, source, absolutePath ? source.getAbsolutePath() : source.getName(), false);
            }
            FilePage page = readPage(database, bucketName, new Document(), offset,
                    length > 0 ? length : DEFAULT_PAGE_SIZE, sortField, Math.abs(sortOrder) == 1 ? sortOrder : 0);
            UiThread.asyncExec(() -> bucket.onPageLoaded(page));
        });
        return true;
    }

    private static GridFsFile upload(GridFSBucket gridFs, File file, String name, boolean replace) throws IOException {
        if (replace) {
            for (GridFSFile old : gridFs.find(Filters.eq("filename", name))) {
                gridFs.delete(old.getId());
            }
        }
        try (InputStream in = new FileInputStream(file)) {
            ObjectId id = gridFs.uploadFromStream(name, in);
            return GridFsFile.fromGridFsFile(gridFs.find(Filters.eq("_id", id)).first());
        }
    }

    // ------------------------------------------------------------------ saving and opening files

    /**
     * Saves the files into the folder under their file names.
     */
    public void saveFilesToDisk(Connection2 c, String db, String bucketName, GridFsBucket bucket, List files,
                                String directoryPath) {
        downloadFiles(c, db, bucketName, bucket, files, directoryPath);
    }

    /**
     * @param ids the files, as listed files or their ids
     */
    public void downloadFiles(Connection2 c, String db, String bucketName, GridFsBucket bucket, List ids,
                              String directoryPath) {
        run(bucket, "GridFS download", () -> {
            GridFSBucket gridFs = GridFSBuckets.create(c.getDatabase(db), bucketName);
            for (Object id : ids) {
                checkCancelled();
                GridFSFile file = gridFs.find(Filters.eq("_id", toBsonId(id))).first();
                if (file != null) {
                    download(gridFs, file, new File(directoryPath, baseName(file)));
                }
            }
        });
    }

    /**
     * Writes each file to the path it is named by (with keepPath; a relative path is taken from
     * the user's home folder), or to its file name in the home folder; an existing file is only
     * overwritten with overwrite.
     */
    public void exportFiles(Connection2 c, String db, String bucketName, GridFsBucket bucket, List ids,
                            boolean keepPath, boolean overwrite) {
        run(bucket, "GridFS export", () -> {
            GridFSBucket gridFs = GridFSBuckets.create(c.getDatabase(db), bucketName);
            File home = new File(System.getProperty("user.home"));
            for (Object id : ids) {
                checkCancelled();
                GridFSFile file = gridFs.find(Filters.eq("_id", toBsonId(id))).first();
                if (file == null) {
                    continue;
                }
                File target = keepPath ? new File(file.getFilename()) : new File(home, baseName(file));
                if (!target.isAbsolute()) {
                    target = new File(home, file.getFilename());
                }
                if (target.exists() && !overwrite) {
                    Logger.info("Not overwriting {}", target);
                    continue;
                }
                if (target.getParentFile() != null) {
                    target.getParentFile().mkdirs();
                }
                download(gridFs, file, target);
            }
        });
    }

    /**
     * Saves the file to a temporary folder and opens it with the program the desktop uses for it.
     */
    public void openFile(Connection2 c, String db, String bucketName, GridFsBucket bucket, GridFsFile file) {
        run(bucket, "GridFS open", () -> {
            File saved = saveTemporary(c, db, bucketName, file);
            UiThread.asyncExec(() -> {
                if (!Program.launch(saved.getAbsolutePath())) {
                    MessageDialogs.showError(Display.getDefault().getActiveShell(), "Open File",
                            "No program is set to open " + saved.getName());
                }
            });
        });
    }

    /**
     * Saves the file to a temporary folder and opens it with the given program.
     */
    public void openFileAs(Connection2 c, String db, String bucketName, GridFsBucket bucket, GridFsFile file,
                           String program) {
        run(bucket, "GridFS open", () -> {
            File saved = saveTemporary(c, db, bucketName, file);
            new ProcessBuilder(program, saved.getAbsolutePath()).start();
        });
    }

    private static File saveTemporary(Connection2 c, String db, String bucketName, GridFsFile file) throws IOException {
        GridFSBucket gridFs = GridFSBuckets.create(c.getDatabase(db), bucketName);
        GridFSFile stored = gridFs.find(Filters.eq("_id", toBsonId(file))).first();
        if (stored == null) {
            throw new IOException("The file " + file.getName() + " no longer exists");
        }
        File target = new File(Files.createTempDirectory("gridfs").toFile(), baseName(stored));
        download(gridFs, stored, target);
        return target;
    }

    private static void download(GridFSBucket gridFs, GridFSFile file, File target) throws IOException {
        try (OutputStream out = new FileOutputStream(target)) {
            gridFs.downloadToStream(file.getId(), out);
        }
    }

    /**
     * @return The last part of the file's name, so a stored path cannot point outside the folder
     */
    private static String baseName(GridFSFile file) {
        String name = new File(StringUtils.defaultString(file.getFilename()).replace('\\', '/')).getName();
        return name.isEmpty() ? String.valueOf(file.getObjectId()) : name;
    }

    // ------------------------------------------------------------------ changing files

    /**
     * @return {@code true}; the view is told when the rename is done
     */
    public boolean renameFile(Connection2 c, String db, String bucketName, GridFsBucket bucket, GridFsFile file,
                              String newName) {
        run(bucket, "GridFS rename", () -> {
            GridFSBuckets.create(c.getDatabase(db), bucketName).rename(toBsonId(file), newName);
            file.setName(newName);
            UiThread.asyncExec(() -> bucket.onFileSelected(file));
        });
        return true;
    }

    /**
     * Replaces the file's metadata with the JSON document.
     *
     * @return {@code false} if the text is no JSON document
     */
    public boolean updateMetadata(Connection2 c, String db, String bucketName, GridFsBucket bucket, GridFsFile file,
                                  String json) {
        Document metadata;
        try {
            metadata = Document.parse(json);
        } catch (RuntimeException e) {
            return false;
        }
        run(bucket, "GridFS metadata", () -> {
            c.getDatabase(db).getCollection(bucketName + ".files")
                    .updateOne(Filters.eq("_id", toBsonId(file)), Updates.set("metadata", metadata));
            file.setMetadata(DocumentConverter.toStrictObject(metadata));
            UiThread.asyncExec(() -> bucket.onFileSelected(file));
        });
        return true;
    }

    public void removeFiles(Connection2 c, String db, String bucketName, GridFsBucket bucket, List<GridFsFile> files) {
        deleteFiles(c, db, bucketName, bucket, files);
    }

    /**
     * @param ids the files, as listed files or their ids
     */
    public void deleteFiles(Connection2 c, String db, String bucketName, GridFsBucket bucket, List ids) {
        run(bucket, "GridFS delete", () -> {
            GridFSBucket gridFs = GridFSBuckets.create(c.getDatabase(db), bucketName);
            for (Object id : ids) {
                checkCancelled();
                gridFs.delete(toBsonId(id));
                if (id instanceof GridFsFile) {
                    UiThread.asyncExec(() -> bucket.onFileRemoved((GridFsFile) id));
                }
            }
            UiThread.asyncExec(bucket::refreshTable);
        });
    }

    public void refreshBucket(GridFsBucket bucket) {
        UiThread.asyncExec(bucket::reloadPage);
    }

    /**
     * Stops the view's running operation before its next file.
     */
    public void cancelTask(FileListener listener) {
        Thread thread = running.get(listener);
        if (thread != null) {
            thread.interrupt();
        }
    }

    // ------------------------------------------------------------------ running

    private void run(FileListener listener, String name, Work work) {
        Thread thread = new NamedThread(() -> {
            try {
                work.run();
            } catch (InterruptedException e) {
                Logger.info("{} cancelled", name);
            } catch (Exception e) {
                Logger.error(e, "{} failed", name);
                UiThread.asyncExec(() -> MessageDialogs.showError(Display.getDefault().getActiveShell(), "GridFS", e));
            } finally {
                running.remove(listener);
                UiThread.asyncExec(listener::onOperationFinished);
            }
        }, name);
        running.put(listener, thread);
        thread.start();
    }

    private static void checkCancelled() throws InterruptedException {
        if (Thread.currentThread().isInterrupted()) {
            throw new InterruptedException();
        }
    }

    private static BsonValue toBsonId(Object id) {
        Object value = id instanceof GridFsFile ? ((GridFsFile) id).getId() : id;
        if (value instanceof BsonValue) {
            return (BsonValue) value;
        }
        return BsonDocumentWrapper.asBsonDocument(new Document("_id", value), MongoClientSettings.getDefaultCodecRegistry())
                .get("_id");
    }
}
