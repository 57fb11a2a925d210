package t3.utils.docexport;

import org.bson.BsonType;
import org.bson.codecs.BsonDocumentCodec;
import org.bson.codecs.DecoderContext;
import org.bson.json.JsonParseException;
import org.bson.json.JsonReader;

/**
 * Checks that JSON content holds documents: either one array of documents or documents one after
 * another (such as one a line). Counts them; the first malformed value is the error.
 */
class JsonDocumentCounter extends ContentProcessor {

    private final String jsonContent;
    private int documentCount;
    private JsonReader reader;

    JsonDocumentCounter(String jsonContent) {
        this.jsonContent = jsonContent;
    }

    @Override
    void process() throws Exception {
        documentCount = 0;
        reader = new JsonReader(jsonContent);
        BsonDocumentCodec codec = new BsonDocumentCodec();
        DecoderContext context = DecoderContext.builder().build();
        try {
            BsonType type = reader.readBsonType();
            boolean array = type == BsonType.ARRAY;
            if (array) {
                reader.readStartArray();
                type = reader.readBsonType();
            }
            while (type != BsonType.END_OF_DOCUMENT && !cancelSignal.get()) {
                if (type != BsonType.DOCUMENT) {
                    throw new JsonParseException("Value " + (documentCount + 1) + " is " + type + ", not a document");
                }
                codec.decode(reader, context);
                documentCount++;
                size = documentCount;
                totalSize = documentCount + 1;
                type = reader.readBsonType();
            }
            if (array && !cancelSignal.get()) {
                reader.readEndArray();
            }
            totalSize = size;
        } catch (Exception e) {
            error = e;
            throw e;
        }
    }

    @Override
    int getResult() {
        return documentCount;
    }

    @Override
    void close() {
        if (reader != null) {
            reader.close();
        }
    }
}
