package standins;

import java.io.BufferedOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.zip.GZIPOutputStream;

import org.bson.BsonBinaryWriter;
import org.bson.BsonDocument;
import org.bson.codecs.BsonDocumentCodec;
import org.bson.codecs.EncoderContext;
import org.bson.io.BasicOutputBuffer;

import com.mongodb.ConnectionString;
import com.mongodb.MongoClientSettings;
import com.mongodb.MongoCredential;
import com.mongodb.client.MongoClient;
import com.mongodb.client.MongoClients;
import com.mongodb.client.MongoDatabase;

/**
 * Stand-in for MongoDB's {@code mongodump} tool, which these machines lack (no Debian package). It
 * does mongodump's work for the arguments the program passes ({@code --uri}, {@code --db},
 * {@code --collection}, {@code --query}/{@code --queryFile}, {@code --out} or {@code --archive},
 * {@code --gzip}, {@code --password}, {@code --authenticationDatabase}, {@code --version},
 * {@code --help}; "--flag=value" or "--flag value"), writing BSON with the driver's BSON classes:
 * <ul>
 * <li>{@code --out=DIR} (default "dump"): {@code DIR/<db>/<collection>.bson}, the documents one
 * after another, as mongodump writes them;</li>
 * <li>{@code --archive=FILE}: one file; before each collection's documents a header document
 * {@code {"standin.ns": "<db>.<collection>"}} (this stand-in's own archive layout, read by
 * {@link MongoRestoreStandIn}, not mongodump's).</li>
 * </ul>
 * It prints mongodump's progress lines ("writing db.c to ...", "done dumping db.c (n documents)",
 * "Failed: ..."). Started through the script {@code stubs/standins/bin/mongodump}, which the
 * program is pointed at through its MongoDB tools path setting.
 */
public final class MongoDumpStandIn {

    /** The header key that starts a collection's documents in an archive. */
    static final String NS_KEY = "standin.ns";

    private MongoDumpStandIn() {
    }

    public static void main(String[] args) {
        Map<String, String> options = parseArgs(args);
        if (options.containsKey("--version")) {
            System.out.println("mongodump version: 100.9.0");
            return;
        }
        if (options.containsKey("--help")) {
            System.out.println("Usage: mongodump <options>\n  --uri\n  --db\n  --collection\n  --query\n  --queryFile\n"
                    + "  --out\n  --archive\n  --gzip\n  --password\n  --authenticationDatabase\n  --version\n  --help");
            return;
        }
        try {
            dump(options);
        } catch (Exception e) {
            System.out.println("Failed: " + e.getMessage());
            System.exit(1);
        }
    }

    /** The options by flag; a flag without a value maps to "". */
    static Map<String, String> parseArgs(String[] args) {
        Map<String, String> options = new LinkedHashMap<>();
        for (int i = 0; i < args.length; i++) {
            String arg = args[i];
            int eq = arg.indexOf('=');
            if (eq > 0) {
                options.put(arg.substring(0, eq), arg.substring(eq + 1));
            } else if (i + 1 < args.length && !args[i + 1].startsWith("--")) {
                options.put(arg, args[++i]);
            } else {
                options.put(arg, "");
            }
        }
        return options;
    }

    /** A client for the --uri (default mongodb://127.0.0.1:27017) with --password and --authenticationDatabase. */
    static MongoClient connect(Map<String, String> options) {
        ConnectionString uri = new ConnectionString(options.getOrDefault("--uri", "mongodb://127.0.0.1:27017"));
        MongoClientSettings.Builder settings = MongoClientSettings.builder().applyConnectionString(uri);
        String password = options.get("--password");
        if (password != null && uri.getUsername() != null) {
            String authDb = options.getOrDefault("--authenticationDatabase",
                    uri.getCredential() != null ? uri.getCredential().getSource() : "admin");
            settings.credential(MongoCredential.createCredential(uri.getUsername(), authDb, password.toCharArray()));
        }
        return MongoClients.create(settings.build());
    }

    private static void dump(Map<String, String> options) throws IOException {
        String query = options.get("--query");
        if (options.containsKey("--queryFile")) {
            query = Files.readString(Paths.get(options.get("--queryFile")));
        }
        BsonDocument filter = query == null || query.isBlank() ? new BsonDocument() : BsonDocument.parse(query);
        boolean gzip = options.containsKey("--gzip");
        try (MongoClient client = connect(options)) {
            List<String> databases = new ArrayList<>();
            String db = options.get("--db");
            if (db != null && !db.isEmpty()) {
                databases.add(db);
            } else {
                client.listDatabaseNames().forEach(name -> {
                    // Unlike mongodump, which also dumps admin with its users and roles when no
                    // --db is given, this stub leaves admin out along with local and config.
                    if (!"admin".equals(name) && !"local".equals(name) && !"config".equals(name)) {
                        databases.add(name);
                    }
                });
            }
            String archive = options.get("--archive");
            OutputStream archiveOut = archive == null ? null : open(Paths.get(archive), gzip);
            try {
                for (String dbName : databases) {
                    MongoDatabase database = client.getDatabase(dbName);
                    List<String> collections = new ArrayList<>();
                    String collection = options.get("--collection");
                    if (collection != null && !collection.isEmpty()) {
                        collections.add(collection);
                    } else {
                        database.listCollectionNames().forEach(collections::add);
                    }
                    for (String name : collections) {
                        String ns = dbName + "." + name;
                        long count = 0;
                        if (archiveOut != null) {
                            System.out.println("writing " + ns + " to archive '" + archive + "'");
                            write(archiveOut, new BsonDocument(NS_KEY, new org.bson.BsonString(ns)));
                            for (BsonDocument document : database.getCollection(name, BsonDocument.class).find(filter)) {
                                write(archiveOut, document);
                                count++;
                            }
                        } else {
                            Path file = Paths.get(options.getOrDefault("--out", "dump"), dbName, name + (gzip ? ".bson.gz" : ".bson"));
                            Files.createDirectories(file.getParent());
                            System.out.println("writing " + ns + " to " + file);
                            // Only the .bson file is written; mongodump also writes a
                            // <collection>.metadata.json holding the collection's indexes and
                            // options, which this stub never produces.
                            try (OutputStream out = open(file, gzip)) {
                                for (BsonDocument document : database.getCollection(name, BsonDocument.class).find(filter)) {
                                    write(out, document);
                                    count++;
                                }
                            }
                        }
                        System.out.println("done dumping " + ns + " (" + count + " documents)");
                    }
                }
            } finally {
                if (archiveOut != null) {
                    archiveOut.close();
                }
            }
        }
    }

    private static OutputStream open(Path file, boolean gzip) throws IOException {
        if (file.getParent() != null) {
            Files.createDirectories(file.getParent());
        }
        OutputStream out = new BufferedOutputStream(Files.newOutputStream(file));
        return gzip ? new GZIPOutputStream(out) : out;
    }

    /** Writes the document as BSON bytes. */
    private static void write(OutputStream out, BsonDocument document) throws IOException {
        BasicOutputBuffer buffer = new BasicOutputBuffer();
        try (BsonBinaryWriter writer = new BsonBinaryWriter(buffer)) {
            new BsonDocumentCodec().encode(writer, document, EncoderContext.builder().build());
        }
        buffer.pipe(out);
    }
}
