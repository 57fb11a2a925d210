package app.eldanex.gui.datamasking.datamaskinggui.datamaskingtab;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.bson.Document;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import app.utils.document.Document2;
import t3.utils.codec.DocumentConverter;
import t3.utils.docexport.collection.ExportQueryResult;
import t3.utils.docexport.collection.WriteCounter;

/**
 * A saved masking job, read back and run over documents on their way to the target writer, with
 * the unit's log written to its log file.
 */
class DataMaskingRunnerTest {

    /** The target writer: keeps what reaches it. */
    static class Target implements ExportQueryResult {
        final List<Document> written = new ArrayList<>();

        @Override
        public void open() {
        }

        @Override
        public void write(Document2 document, WriteCounter progress) {
            written.add(DocumentConverter.toDocument(document));
        }

        @Override
        public void flush(WriteCounter progress) {
        }

        @Override
        public void close() {
        }
    }

    @Test
    void savedRulesMaskFieldsAndArrayElements(@TempDir Path dir) throws Exception {
        Map job = Document.parse("{id: '0b7e1a2c-1111-4222-8333-444455556666', units: [{"
                + " source: {database: 'shop', collection: 'people'}, target: {database: 'shop', collection: 'masked'},"
                + " rules: [{fieldPath: 'email', substitutionType: 'SHOW_FIRST_CHARACTERS',"
                + "          settings: {SHOW_FIRST_CHARACTERS: {showFirstCharsValue: 2}}},"
                + "         {fieldPath: 'orders.amount', substitutionType: 'SUBSTITUTE_ENTIRE_NUMERIC_VALUE',"
                + "          settings: {SUBSTITUTE_ENTIRE_NUMERIC_VALUE: {numericSubstitutionValue: 5.0}}}]}]}");
        DataMaskUnit unit = DataMaskingJob.fromMap(job).getUnits().get(0);
        Target target = new Target();

        File logFile = dir.resolve("DM_people_unit_1.log").toFile();
        MaskingSink sink = DataMaskingRunner.builder(target, unit.getMasking().getRules(), unit.getOptions())
                .logFile(logFile).build();
        sink.open();
        sink.write(DocumentConverter.toStrictObject(Document.parse(
                "{_id: 1, email: 'ann@x.org', name: 'Ann', orders: [{amount: 12}, {amount: 7}]}")), null);
        sink.close();

        Document masked = target.written.get(0);
        assertEquals("an*******", masked.getString("email"));
        assertEquals("Ann", masked.getString("name"));
        List<Document> orders = masked.getList("orders", Document.class);
        assertEquals(5, orders.get(0).get("amount"));
        assertEquals(5, orders.get(1).get("amount"));
        String log = Files.readString(logFile.toPath());
        assertTrue(log.contains("(Field ID: email) Show first characters"), log);
        assertTrue(log.contains("[INFO] 1 document(s) masked"), log);
    }
}
