package t3.utils.codec.json.reader;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.UUID;

import org.bson.BsonBinary;
import org.bson.UuidRepresentation;
import org.bson.types.Binary;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

import app.utils.document.Document2;
import t3.utils.codec.DocumentConverter;
import t3.utils.store.IdFormat;

class JsonReaderUuidTest {

    /**
     * Every byte differs, so any reordering by a legacy representation shows in the byte
     * comparison.
     */
    private static final UUID ID = UUID.fromString("00112233-4455-6677-8899-aabbccddeeff");

    @AfterEach
    void reset() {
        // The format is static and shared by every reader, so it is put back to RAW after each
        // test.
        JsonReader.configure(IdFormat.RAW);
    }

    private static Binary readUuid() throws Exception {
        Document2 document = new JsonReader().parse("{ \"id\" : UUID(\"" + ID + "\") }", true);
        return (Binary) DocumentConverter.toDocument(document).get("id");
    }

    @Test
    void uuidFollowsTheConfiguredLegacyByteOrder() throws Exception {
        Binary standard = readUuid();
        // RAW yields subtype 4, with bytes in the standard order.
        assertEquals(4, standard.getType());
        assertArrayEquals(new BsonBinary(ID, UuidRepresentation.STANDARD).getData(), standard.getData());

        JsonReader.configure(IdFormat.JUUID);
        Binary java = readUuid();
        // The legacy formats yield subtype 3; only their byte order differs, so C# and Python are
        // compared by bytes alone.
        assertEquals(3, java.getType());
        assertArrayEquals(new BsonBinary(ID, UuidRepresentation.JAVA_LEGACY).getData(), java.getData());

        JsonReader.configure(IdFormat.CSUUID);
        assertArrayEquals(new BsonBinary(ID, UuidRepresentation.C_SHARP_LEGACY).getData(), readUuid().getData());

        JsonReader.configure(IdFormat.PYUUID);
        assertArrayEquals(new BsonBinary(ID, UuidRepresentation.PYTHON_LEGACY).getData(), readUuid().getData());
    }
}
