package t3.utils.json.bson;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import java.util.Arrays;
import java.util.Date;

import org.bson.BsonTimestamp;
import org.bson.Document;
import org.bson.types.Binary;
import org.bson.types.Decimal128;
import org.bson.types.MaxKey;
import org.bson.types.ObjectId;
import org.junit.jupiter.api.Test;

import app.utils.FormatMode;
import app.utils.document.Document2;
import t3.utils.codec.DocumentConverter;
import t3.utils.codec.json.reader.JsonReader;
import t3.utils.jsoneditor.InvalidJsonException;

class BsonWritersTest {

    private final Document original = new Document("_id", new ObjectId())
            .append("name", "quote \" and\nline")
            .append("count", 5)
            .append("big", 6L)
            .append("price", Decimal128.parse("1.25"))
            .append("ratio", 2.0)
            .append("when", new Date(1600000000123L))
            .append("ts", new BsonTimestamp(5, 2))
            .append("bytes", new Binary((byte) 0, new byte[] { 1, 2, 3 }))
            .append("tags", Arrays.asList(1, "x", new Document("deep", new Document("empty", Arrays.asList()))))
            .append("top", new MaxKey())
            .append("none", null);

    @Test
    void shellAndExtendedTextReadBackEqual() throws Exception {
        Document2 document = DocumentConverter.toStrictObject(original);
        for (WriterRegistry writers : Arrays.asList(BsonWriters.defaultRegistry(), BsonWriters.legacyRegistry(),
                BsonWriters.shellRegistry(true))) {
            String text = writers.toText(document, FormatMode.NONE);
            Document readBack = DocumentConverter.toDocument(new JsonReader().parse(text, true));
            assertEquals(original, readBack, text);
        }
    }

    @Test
    void userDefinedBinarySubtypeReadsBackEqual() throws Exception {
        Document userBinary = new Document("bytes", new Binary((byte) 0x80, new byte[] { 1, 2, 3 }));
        String text = BsonWriters.shellRegistry(true).toText(DocumentConverter.toStrictObject(userBinary), FormatMode.NONE);
        assertEquals(userBinary, DocumentConverter.toDocument(new JsonReader().parse(text, true)), text);
    }

    @Test
    void fieldValueOnlyWritesNoName() {
        Document2 document = DocumentConverter.toStrictObject(original);
        assertEquals("NumberLong(6)", BsonWriters.defaultRegistry().toText(document.getField("big"), FormatMode.FIELD_VALUE_ONLY));
        assertEquals("\"count\" : NumberInt(5)", BsonWriters.defaultRegistry().toText(document.getField("count"), FormatMode.NONE));
    }

    @Test
    void brokenTextIsASyntaxError() {
        InvalidJsonException error = assertThrows(InvalidJsonException.class,
                () -> new JsonReader().parse("{ \"a\" : 1,\n \"b\" : ObjectId(\"zz\") }", true));
        assertEquals(2, error.getLine());
    }
}
