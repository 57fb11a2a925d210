package standins;

import java.io.BufferedInputStream;
import java.io.DataInputStream;
import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.stream.Stream;
import java.util.zip.GZIPInputStream;

import org.bson.BsonBinaryReader;
import org.bson.BsonDocument;
import org.bson.codecs.BsonDocumentCodec;
import org.bson.codecs.DecoderContext;

import com.mongodb.client.MongoClient;
import com.mongodb.client.MongoCollection;

/**
 * Stand-in for MongoDB's {@code mongorestore} tool, which these machines lack (no Debian
 * package). It does mongorestore's work for the arguments the program passes ({@code --uri},
 * {@code --db}, {@code --collection}, {@code --drop}, {@code --gzip}, {@code --archive=FILE} or
 * {@code --dir=DIR} (or the folder as last argument), {@code --password},
 * {@code --authenticationDatabase}, {@code --version}, {@code --help}), reading BSON with the
 * driver's BSON classes: a dump folder as mongodump writes it ({@code <db>/<collection>.bson}, or
 * the .bson files of one database's folder) or an archive written by {@link MongoDumpStandIn}.
 * {@code --db} and {@code --collection} rename the target. It prints mongorestore's progress
 * lines ("restoring db.c from ...", "finished restoring db.c (n documents, 0 failures)").
 * Started through the script {@code stubs/standins/bin/mongorestore}.
 */
public final class MongoRestoreStandIn {

    private MongoRestoreStandIn() {
    }

    public static void main(String[] args) {
        List<String> rest = new ArrayList<>(List.of(args));
        String positional = null;
        if (!rest.isEmpty() && !rest.get(rest.size() - 1).startsWith("--")
                && (rest.size() == 1 || rest.get(rest.size() - 2).contains("=")
                        || List.of("--drop", "--gzip").contains(rest.get(rest.size() - 2)))) {
            positional = rest.remove(rest.size() - 1);
        }
        Map<String, String> options = MongoDumpStandIn.parseArgs(rest.toArray(new String[0]));
        if (options.containsKey("--version")) {
            System.out.println("mongorestore version: 100.9.0");
            return;
        }
        if (options.containsKey("--help")) {
            System.out.println("Usage: mongorestore <options> <directory or file to restore>\n  --uri\n  --db\n  --collection\n"
                    + "  --drop\n  --gzip\n  --archive\n  --dir\n  --password\n  --authenticationDatabase\n  --version\n  --help");
            return;
        }
        if (positional != null && !options.containsKey("--dir") && !options.containsKey("--archive")) {
            options.put("--dir", positional);
        }
        try (MongoClient client = MongoDumpStandIn.connect(options)) {
            if (options.containsKey("--archive")) {
                restoreArchive(client, Paths.get(options.get("--archive")), options);
            } else {
                restoreFolder(client, Paths.get(options.getOrDefault("--dir", "dump")), options);
            }
        } catch (Exception e) {
            System.out.println("Failed: " + e.getMessage());
            System.exit(1);
        }
    }

    private static void restoreArchive(MongoClient client, Path file, Map<String, String> options) throws IOException {
        try (DataInputStream in = open(file, options.containsKey("--gzip"))) {
            String ns = null;
            List<BsonDocument> documents = new ArrayList<>();
            BsonDocument document;
            while ((document = read(in)) != null) {
                if (document.size() == 1 && document.containsKey(MongoDumpStandIn.NS_KEY)) {
                    if (ns != null) {
                        insert(client, ns, documents, file, options);
                    }
                    ns = document.getString(MongoDumpStandIn.NS_KEY).getValue();
                    documents = new ArrayList<>();
                } else if (ns != null) {
                    documents.add(document);
                }
            }
            if (ns != null) {
                insert(client, ns, documents, file, options);
            }
        }
    }

    /** A dump folder: its database folders, or itself when it holds .bson files. */
    private static void restoreFolder(MongoClient client, Path dir, Map<String, String> options) throws IOException {
        if (Files.isRegularFile(dir)) {
            restoreFile(client, dir, dir.getParent() == null ? "test" : dir.getParent().getFileName().toString(), options);
            return;
        }
        List<Path> entries;
        try (Stream<Path> list = Files.list(dir)) {
            entries = list.sorted().toList();
        }
        for (Path entry : entries) {
            if (Files.isDirectory(entry)) {
                try (Stream<Path> files = Files.list(entry)) {
                    for (Path file : files.sorted().toList()) {
                        restoreFile(client, file, entry.getFileName().toString(), options);
                    }
                }
            } else {
                restoreFile(client, entry, dir.getFileName().toString(), options);
            }
        }
    }

    private static void restoreFile(MongoClient client, Path file, String db, Map<String, String> options) throws IOException {
        String name = file.getFileName().toString();
        boolean gzip = name.endsWith(".bson.gz");
        // Files other than .bson and .bson.gz, such as a real dump's .metadata.json, are skipped,
        // so indexes and collection options are not recreated, as mongorestore would do.
        if (!name.endsWith(".bson") && !gzip) {
            return;
        }
        String collection = name.substring(0, name.length() - (gzip ? 8 : 5));
        List<BsonDocument> documents = new ArrayList<>();
        try (DataInputStream in = open(file, gzip)) {
            BsonDocument document;
            while ((document = read(in)) != null) {
                documents.add(document);
            }
        }
        insert(client, db + "." + collection, documents, file, options);
    }

    private static void insert(MongoClient client, String ns, List<BsonDocument> documents, Path from, Map<String, String> options) {
        int dot = ns.indexOf('.');
        String db = options.containsKey("--db") && !options.get("--db").isEmpty() ? options.get("--db") : ns.substring(0, dot);
        String collection = options.containsKey("--collection") && !options.get("--collection").isEmpty()
                ? options.get("--collection") : ns.substring(dot + 1);
        System.out.println("restoring " + db + "." + collection + " from " + from);
        MongoCollection<BsonDocument> target = client.getDatabase(db).getCollection(collection, BsonDocument.class);
        if (options.containsKey("--drop")) {
            target.drop();
        }
        long failures = 0;
        for (BsonDocument document : documents) {
            try {
                target.insertOne(document);
            } catch (RuntimeException e) {
                System.out.println("error inserting document: " + e.getMessage());
                failures++;
            }
        }
        System.out.println("finished restoring " + db + "." + collection + " (" + (documents.size() - failures)
                + " documents, " + failures + " failures)");
    }

    private static DataInputStream open(Path file, boolean gzip) throws IOException {
        InputStream in = new BufferedInputStream(Files.newInputStream(file));
        return new DataInputStream(gzip ? new GZIPInputStream(in) : in);
    }

    /** The next BSON document, null at the end of the stream. */
    private static BsonDocument read(DataInputStream in) throws IOException {
        byte[] size = new byte[4];
        try {
            in.readFully(size);
        } catch (EOFException e) {
            return null;
        }
        int length = ByteBuffer.wrap(size).order(ByteOrder.LITTLE_ENDIAN).getInt();
        byte[] bytes = new byte[length];
        System.arraycopy(size, 0, bytes, 0, 4);
        in.readFully(bytes, 4, length - 4);
        try (BsonBinaryReader reader = new BsonBinaryReader(ByteBuffer.wrap(bytes).order(ByteOrder.LITTLE_ENDIAN))) {
            return new BsonDocumentCodec().decode(reader, DecoderContext.builder().build());
        }
    }
}
