package t3.utils.docexport.core.query;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.charset.StandardCharsets;
import java.nio.file.Path;
import java.util.List;
import java.util.zip.ZipFile;

import org.bson.Document;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import t3.utils.codec.DocumentConverter;
import t3.utils.docexport.collection.WriteProgress;
import t3.utils.export.formatoptions.ExcelOptions;

/**
 * Documents exported to an Excel workbook: one sheet, named as the options say, with a header row
 * and a row per document.
 */
class ExcelQueryRequestTest {

    @TempDir
    Path dir;

    @Test
    void writesHeaderAndOneRowPerDocument() throws Exception {
        Path file = dir.resolve("orders.xlsx");
        ExcelOptions options = new ExcelOptions();
        options.setSheetName("orders");
        ExcelQueryRequest request = new ExcelQueryRequest(file, options);
        WriteProgress progress = new WriteProgress();
        request.open();
        // "a<b" checks that cell text is XML-escaped.
        for (Document document : List.of(new Document("item", "a<b").append("qty", 2),
                new Document("item", "ink").append("qty", 5))) {
            request.write(DocumentConverter.toStrictObject(document), progress);
        }
        request.flush(progress);
        request.close();

        assertEquals(2, progress.getWritten());
        // An xlsx file is a zip of XML parts, so the workbook and the first sheet are read as
        // plain entries.
        try (ZipFile zip = new ZipFile(file.toFile())) {
            String workbook = new String(zip.getInputStream(zip.getEntry("xl/workbook.xml")).readAllBytes(), StandardCharsets.UTF_8);
            assertTrue(workbook.contains("<sheet name=\"orders\""), workbook);
            String sheet = new String(zip.getInputStream(zip.getEntry("xl/worksheets/sheet1.xml")).readAllBytes(), StandardCharsets.UTF_8);
            // Row 1 is the header, and text cells are written inline (t="inlineStr").
            assertTrue(sheet.contains("<row r=\"1\"><c t=\"inlineStr\"><is><t>item</t></is></c><c t=\"inlineStr\"><is><t>qty</t></is></c></row>"), sheet);
            // "<" appears as &lt;, and a number is written as a bare <v> cell with no type.
            assertTrue(sheet.contains("<row r=\"2\"><c t=\"inlineStr\"><is><t>a&lt;b</t></is></c><c><v>2</v></c></row>"), sheet);
            // A third row exists: one header row plus one row per document.
            assertTrue(sheet.contains("<row r=\"3\">"), sheet);
        }
    }
}
