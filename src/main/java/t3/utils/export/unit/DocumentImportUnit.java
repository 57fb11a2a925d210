package t3.utils.export.unit;

import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.function.Function;

import org.apache.commons.csv.CSVFormat;
import org.apache.commons.csv.CSVRecord;
import org.apache.commons.lang3.StringUtils;
import org.bson.Document;

import app.utils.connman.Connection2;

/**
 * An import unit of the JSON, CSV and collection imports: reads the documents of its source and
 * inserts them into its target collection. A JSON file holds one array of documents or documents
 * one after another (such as one a line); a CSV file has a header row that names the fields; a
 * collection source is "database.collection" on the source connection (the target's when none
 * is set). Without a target collection, the documents go into one named after the source.
 */
public class DocumentImportUnit extends TransferUnit {

    static final String TYPE = "DocumentImportUnit";

    /** The kinds of source. */
    public enum Kind {
        JSON, CSV, COLLECTION
    }

    private Kind kind;
    private String source;
    private UUID sourceConnectionId;

    public DocumentImportUnit(Kind kind) {
        this.kind = kind;
    }

    @Override
    public String getType() {
        return TYPE;
    }

    public Kind getKind() {
        return kind;
    }

    /**
     * @return The file, or the "database.collection" of a collection source; null while not chosen
     */
    @Override
    public String getSourcePath() {
        return source;
    }

    public void setSource(UUID sourceConnectionId, String source) {
        this.sourceConnectionId = sourceConnectionId;
        this.source = source;
    }

    @Override
    public String describe() {
        StringBuilder sb = new StringBuilder(kind + " source: ").append(source == null ? "not chosen" : source);
        DestinationConfiguration target = getTarget();
        if (target != null) {
            String collection = targetCollection();
            sb.append("\nTarget: ").append(target.getDatabase())
                    .append(StringUtils.isBlank(collection) ? ", a collection named after the source" : "." + collection);
        }
        return sb.toString();
    }

    /**
     * The collection the import writes to: the target's, else a file's goes into the collection
     * named after it (orders.json: orders), a collection into one of its own name; blank while
     * neither is chosen.
     */
    private String targetCollection() {
        String collection = getTarget().getCollection();
        if (StringUtils.isBlank(collection) && source != null) {
            collection = kind == Kind.COLLECTION ? source.substring(source.indexOf('.') + 1)
                    : StringUtils.substringBeforeLast(Paths.get(source).getFileName().toString(), ".");
        }
        return collection;
    }

    /**
     * Inserts the source's documents into the target collection, on the connections that
     * {@code connections} opens by id.
     *
     * @return How many documents were inserted
     */
    public long run(Function<UUID, Connection2> connections) throws Exception {
        DestinationConfiguration target = getTarget();
        if (source == null || target == null || StringUtils.isBlank(target.getDatabase())) {
            throw new IllegalStateException("The import's source or target database is not chosen.");
        }
        String collection = targetCollection();
        Connection2 targetConnection = connections.apply(target.getConnectionId());
        if (targetConnection == null) {
            throw new IllegalStateException("The connection to import into can't be opened.");
        }
        List<Document> documents = new ArrayList<>();
        if (kind == Kind.COLLECTION) {
            Connection2 from = sourceConnectionId == null ? targetConnection : connections.apply(sourceConnectionId);
            if (from == null) {
                throw new IllegalStateException("The connection of the source collection can't be opened.");
            }
            int dot = source.indexOf('.');
            from.getClient().getDatabase(source.substring(0, dot)).getCollection(source.substring(dot + 1)).find()
                    .into(documents);
        } else if (kind == Kind.CSV) {
            try (Reader in = Files.newBufferedReader(Paths.get(source), StandardCharsets.UTF_8)) {
                for (CSVRecord record : CSVFormat.DEFAULT.builder().setHeader().setSkipHeaderRecord(true).build().parse(in)) {
                    documents.add(new Document((Map) record.toMap()));
                }
            }
        } else {
            String text = Files.readString(Paths.get(source), StandardCharsets.UTF_8).trim();
            if (text.startsWith("[")) {
                documents.addAll(Document.parse("{d: " + text + "}").getList("d", Document.class));
            } else {
                org.bson.json.JsonReader reader = new org.bson.json.JsonReader(text);
                while (reader.readBsonType() != org.bson.BsonType.END_OF_DOCUMENT) {
                    documents.add(new org.bson.codecs.DocumentCodec().decode(reader, org.bson.codecs.DecoderContext.builder().build()));
                }
            }
        }
        if (!documents.isEmpty()) {
            targetConnection.getClient().getDatabase(target.getDatabase()).getCollection(collection).insertMany(documents);
        }
        return documents.size();
    }

    @Override
    public Map toMap() {
        Map map = super.toMap();
        map.put("kind", kind.name());
        if (source != null) {
            map.put("source", source);
        }
        if (sourceConnectionId != null) {
            map.put("sourceConnectionId", sourceConnectionId.toString());
        }
        return map;
    }

    @Override
    protected void readMap(Map map) {
        super.readMap(map);
        kind = Kind.valueOf((String) map.get("kind"));
        source = (String) map.get("source");
        Object id = map.get("sourceConnectionId");
        sourceConnectionId = id == null ? null : UUID.fromString(id.toString());
    }
}
