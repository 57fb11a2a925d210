/*
 * Serializes each given document to shell-mode JSON with the driver's default codec registry,
 * turns the text into bytes with SyncChange.toBytes and wraps them in a named change keyed by the
 * _id's text, with the context's capture id and time. Unlike the other converters it returns named
 * changes, not update batches.
 */
package app.change.update;

import com.mongodb.MongoClientSettings;

import java.time.LocalDateTime;
import java.util.ArrayList;
import java.util.List;

import org.bson.Document;
import org.bson.codecs.BsonTypeClassMap;
import org.bson.codecs.DocumentCodec;
import org.bson.codecs.configuration.CodecRegistry;
import org.bson.json.JsonMode;
import org.bson.json.JsonWriterSettings;

import app.capture.CaptureContext;
import app.capture.CaptureId;
import app.sync.model.SyncChange;
import app.sync.model.sql.NamedChange;

/**
 * Converts whole documents to their shell-mode JSON as bytes
 */
public class DocumentJsonConverter extends UpdateConverter {

    public DocumentJsonConverter(CaptureContext updateContext) {
        super(updateContext);
    }

    @Override
    public List<NamedChange> convert(List<Document> ids) {

        // The codec and writer settings are built once per call and reused for every document.
        CodecRegistry codecRegistry = MongoClientSettings.getDefaultCodecRegistry();
        DocumentCodec documentCodec = new DocumentCodec(codecRegistry, new BsonTypeClassMap());

        JsonWriterSettings writerSettings = JsonWriterSettings.builder()
                .outputMode(JsonMode.SHELL)
                .build();


        CaptureId captureId = updateContext.getId();
        LocalDateTime time = updateContext.getTime();
        List<NamedChange> updates = new ArrayList<>();

        for(Document document: ids) {
            // A document without _id makes toString throw NullPointerException.
            String docId = document.get("_id").toString();
            String jsonDocument = document.toJson(writerSettings, documentCodec);
            byte[] jsonBinary = SyncChange.toBytes(jsonDocument);
            updates.add(new NamedChange(captureId, docId, time, jsonBinary));
        }

        return updates;
    }
}
