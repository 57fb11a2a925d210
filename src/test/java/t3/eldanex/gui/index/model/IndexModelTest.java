package t3.eldanex.gui.index.model;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;

import org.bson.Document;
import org.junit.jupiter.api.Test;

import app.utils.QueryException;
import app.utils.document.Document2;
import t3.eldanex.gui.index.common.IndexKeyType;
import t3.utils.codec.DocumentConverter;
import t3.utils.connman.version.ServerVersion;

/**
 * The index editor's rules: which key kinds a server takes, and how the edited index (keys,
 * collation) becomes the options it is created with.
 */
class IndexModelTest {

    @Test
    void keyKindsFollowTheServerVersion() {
        assertEquals(IndexKeyType.ASCENDING, IndexKeyType.fromValue(1.0, ServerVersion.of(4, 4)));
        assertEquals(IndexKeyType.DESCENDING, IndexKeyType.fromValue(-1, ServerVersion.of(4, 4)));
        assertEquals(IndexKeyType.GEOHAYSTACK, IndexKeyType.fromValue("geoHaystack", ServerVersion.of(4, 4)));
        assertNull(IndexKeyType.fromValue("geoHaystack", ServerVersion.of(5, 0)));
        assertNull(IndexKeyType.fromValue(2, ServerVersion.of(5, 0)));
    }

    @Test
    void editedKeysAndCollationBecomeTheIndexDefinition() throws QueryException {
        IndexModel model = new IndexModel(DocumentConverter.toStrictObject(
                Document.parse("{ v: 2, key: { a: 1 }, name: 'a_1', collation: { locale: 'fr' } }")));
        Document2 keys = DocumentConverter.toStrictObject(new Document("b", -1).append("c", "text"));
        model.setDefinition(keys);
        model.setCollation(null);

        IndexInfo info = new IndexInfo();
        info.populate(model.getDescription());
        assertEquals(new Document("b", -1).append("c", "text"), DocumentConverter.toDocument(info.getDefinition()));
        assertEquals("a_1", info.getIndexOptions().getName());
        assertNull(info.getIndexOptions().getCollation());
    }

    @Test
    void anOptionOfTheWrongTypeIsReported() {
        IndexInfo info = new IndexInfo();
        info.populate(DocumentConverter.toStrictObject(Document.parse("{ key: { a: 1 }, name: 5 }")));
        assertThrows(QueryException.class, info::getIndexOptions);
    }
}
