package t3.utils.docexport.collection;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import org.bson.Document;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import t3.utils.codec.DocumentConverter;
import t3.utils.docexport.core.query.spec.CsvQuerySpec;
import t3.utils.docexport.core.query.spec.JsonQuerySpec;
import t3.utils.docexport.core.query.spec.QuerySpec;
import t3.utils.docexport.core.query.spec.SqlQuerySpec;
import t3.utils.export.DumpFormat;
import t3.utils.export.formatoptions.CsvOptions;
import t3.utils.export.formatoptions.JsonOptions;
import t3.utils.export.formatoptions.SqlExportOptions;
import t3.utils.tasks.docexport.io.target.ExportFileTarget;

/**
 * Documents exported to a file in the CSV, JSON and SQL formats, written as an export unit's
 * query result writes them.
 */
class SqlQueryRequestTest {

    @TempDir
    Path dir;

    private String export(QuerySpec spec) throws Exception {
        // Each test gets its own folder from @TempDir, so the fixed file name never collides.
        Path file = dir.resolve("out.txt");
        SqlQueryRequest request = new SqlQueryRequest(spec, new ExportFileTarget(file.toString()));
        WriteProgress progress = new WriteProgress();
        request.open();
        // The first name holds both a comma and an apostrophe, which exercises CSV quoting and SQL
        // escaping.
        for (Document document : List.of(new Document("name", "it's, fine").append("n", 1),
                new Document("name", "plain").append("n", 2))) {
            request.write(DocumentConverter.toStrictObject(document), progress);
        }
        request.flush(progress);
        request.close();
        // Both documents must be counted, whatever the format.
        assertEquals(2, progress.getWritten());
        return Files.readString(file, StandardCharsets.UTF_8);
    }

    @Test
    void csvHasHeaderAndQuotesValuesWithDelimiters() throws Exception {
        // The header comes from the field names and lines end in CRLF; only the value with a comma
        // is quoted, and its apostrophe stays as is.
        assertEquals("name,n\r\n\"it's, fine\",1\r\nplain,2\r\n", export(new CsvQuerySpec(new CsvOptions())));
    }

    @Test
    void jsonArrayHoldsEveryDocument() throws Exception {
        JsonOptions options = new JsonOptions(DumpFormat.JSON_SIMPLE_MULTILINE);
        options.exportAsArray = true;
        // Document.parse takes only an object, so the exported array is wrapped under a key before
        // being read.
        List<?> documents = Document.parse("{\"a\": " + export(new JsonQuerySpec(options)) + "}").getList("a", Object.class);
        assertEquals(2, documents.size());
        assertEquals("plain", ((Document) documents.get(1)).getString("name"));
    }

    @Test
    void sqlInsertsIntoTheSourceCollectionsTableWithEscapedText() throws Exception {
        String script = export(new SqlQuerySpec("Collection: shop.orders", "orders", new SqlExportOptions()));
        // The first argument follows "-- Exported from "; the second names the table, and
        // identifiers are double-quoted. The apostrophe is doubled, so it's becomes 'it''s, fine'.
        assertEquals("-- Exported from Collection: shop.orders\n"
                + "INSERT INTO \"orders\" (\"name\", \"n\") VALUES ('it''s, fine', 1);\n"
                + "INSERT INTO \"orders\" (\"name\", \"n\") VALUES ('plain', 2);\n", script);
    }
}
