package utils.sqlexport.mongomappings;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import org.bson.Document;
import org.junit.jupiter.api.Test;

import app.utils.SchemaAnalyzer;
import app.utils.sqlexport.MigrationExporter;
import app.utils.sqlexport.SqlStatement;
import app.utils.sqlexport.SqlTypeRegistry;
import app.utils.sqlexport.StatementBuilder;
import app.veltavio.SqlFormat;
import t3.utils.codec.DocumentConverter;
import t3.utils.sqlexport.fieldtypes.ArraySchema;
import t3.utils.sqlexport.fieldtypes.IdObjectSchema;
import t3.utils.sqlexport.fieldtypes.MappingContext;
import t3.utils.sqlexport.fieldtypes.ObjectSchema;
import t3.utils.sqlexport.fieldtypes.StandardFieldType;
import veltavio.tosql.SqlType;

/**
 * A collection mapped to a table: each document becomes one row whose columns are the document's
 * fields, keyed by a counter, and the SQL of the table and the row are built from the mapping.
 */
class DatabaseSchemaMappingTest {

    /**
     * The mapping the migration view makes of a sampled schema, with objects embedded.
     */
    private static DatabaseSchemaMapping embeddedMapping(IdObjectSchema schema) {
        Map<SqlFormat, SqlTypeRegistry> registries = new HashMap<>();
        for (SqlFormat format : SqlFormat.availableMigrationExportFormats()) {
            registries.put(format, new SqlTypeRegistry(format));
        }
        DatabaseSchemaMapping mapping = new DatabaseSchemaMapping("orders", schema, registries, 1);
        mapping.initChildren(ObjectRelationKind.EMBED_OBJECTS);
        mapping.notifyAllListeners();
        return mapping;
    }

    @Test
    void mapsDocumentsToRowsOfOneTable() {
        IdObjectSchema schema = new IdObjectSchema();
        MappingContext root = new MappingContext(null, "orders", schema);
        schema.addChild(new MappingContext(root, "item", StandardFieldType.STRING));
        schema.addChild(new MappingContext(root, "qty", StandardFieldType.NUMBER_INT));

        DatabaseSchemaMapping mapping = embeddedMapping(schema);

        SqlRecordSession session = new SqlRecordSession("Test", null, null);
        mapping.exportTo(session);
        StatementBuilder builder = new StatementBuilder(mapping);

        List<String> create = builder.buildCreateTableStatements().stream()
                .map(s -> s.getStatement().toSqlString()).collect(Collectors.toList());
        assertEquals(1, create.size());
        assertTrue(create.get(0).startsWith("CREATE TABLE `orders` (`id` "), create.get(0));
        assertTrue(create.get(0).contains("`item` "), create.get(0));
        assertTrue(create.get(0).contains("PRIMARY KEY (`id`)"), create.get(0));

        List<String> inserts = new ArrayList<>();
        for (Document document : List.of(new Document("item", "pen's").append("qty", 2),
                new Document("item", "ink").append("qty", 5))) {
            for (SqlStatement statement : builder.buildInsertStatements(
                    mapping.execute(session, DocumentConverter.toStrictObject(document)))) {
                inserts.add(statement.getStatement().toSqlString());
            }
        }
        assertEquals(List.of("INSERT INTO `orders` (`id`, `item`, `qty`) VALUES (1, 'pen''s', 2);",
                "INSERT INTO `orders` (`id`, `item`, `qty`) VALUES (2, 'ink', 5);"), inserts);
    }

    /**
     * An array field gets a table of its own: one row per element, with its position and a
     * foreign key to the row of the document it came from.
     */
    @Test
    void mapsArrayElementsToRowsLinkedToTheirDocument() {
        IdObjectSchema schema = new IdObjectSchema();
        MappingContext root = new MappingContext(null, "orders", schema);
        schema.addChild(new MappingContext(root, "item", StandardFieldType.STRING));
        ArraySchema tags = new ArraySchema();
        tags.addItemTypes(Set.of(StandardFieldType.STRING));
        schema.addChild(new MappingContext(root, "tags", tags));

        DatabaseSchemaMapping mapping = embeddedMapping(schema);
        SqlRecordSession session = new SqlRecordSession("Test", null, null);
        mapping.exportTo(session);
        StatementBuilder builder = new StatementBuilder(mapping);

        List<String> create = builder.buildCreateTableStatements().stream()
                .map(s -> s.getStatement().toSqlString()).collect(Collectors.toList());
        assertEquals(2, create.size());
        assertTrue(create.get(1).startsWith("CREATE TABLE `orders_tags` (`id` INT NOT NULL, `orders_fk` INT, `INDEX` INT"),
                create.get(1));
        List<String> keys = builder.buildForeignKeyStatements().stream()
                .map(s -> s.getStatement().toSqlString()).collect(Collectors.toList());
        assertEquals(List.of("ALTER TABLE `orders_tags` ADD CONSTRAINT `s3t_orders_tags_orders_fk_0` FOREIGN KEY (`orders_fk`)"
                + " REFERENCES `orders` (`id`);"), keys);

        Document document = new Document("item", "pen").append("tags", List.of("red", "blue"));
        List<String> inserts = new ArrayList<>();
        for (SqlStatement statement : builder.buildInsertStatements(
                mapping.execute(session, DocumentConverter.toStrictObject(document)))) {
            inserts.add(statement.getStatement().toSqlString());
        }
        assertEquals(List.of("INSERT INTO `orders` (`id`, `item`) VALUES (1, 'pen');",
                "INSERT INTO `orders_tags` (`id`, `orders_fk`, `INDEX`, `String`) VALUES (1, 1, 0, 'red');",
                "INSERT INTO `orders_tags` (`id`, `orders_fk`, `INDEX`, `String`) VALUES (2, 1, 1, 'blue');"), inserts);
    }

    /**
     * Arrays inside the elements of an array: each inner element gives one row, none twice.
     */
    @Test
    void mapsNestedArrayElementsToOneRowEach() {
        Document document = new Document("item", "pen").append("lines", List.of(
                new Document("sku", "a").append("tags", List.of("red", "blue")),
                new Document("sku", "b").append("tags", List.of("green", "gray"))));
        MappingContext sampled = SchemaAnalyzer.analyze("orders", List.of(DocumentConverter.toStrictObject(document)),
                true, false, false);
        DatabaseSchemaMapping mapping = embeddedMapping(new IdObjectSchema((ObjectSchema) sampled.getFirstType()));
        SqlRecordSession session = new SqlRecordSession("Test", null, null);
        mapping.exportTo(session);

        List<String> tags = new ArrayList<>();
        for (SqlStatement statement : new StatementBuilder(mapping).buildInsertStatements(
                mapping.execute(session, DocumentConverter.toStrictObject(document)))) {
            String sql = statement.getStatement().toSqlString();
            if (sql.contains("_tags`")) {
                tags.add(sql.substring(sql.indexOf("VALUES")));
            }
        }
        assertEquals(List.of("VALUES (1, 1, 0, 'red');", "VALUES (2, 1, 1, 'blue');", "VALUES (3, 2, 0, 'green');",
                "VALUES (4, 2, 1, 'gray');"), tags);
    }

    /**
     * A type chosen on the copy that the edit dialog works on (then cancelled) leaves the type of
     * the mapping's own column.
     */
    @Test
    void typeChosenOnACopyLeavesTheColumnOfTheMapping() {
        IdObjectSchema schema = new IdObjectSchema();
        MappingContext root = new MappingContext(null, "orders", schema);
        schema.addChild(new MappingContext(root, "item", StandardFieldType.STRING));
        DatabaseSchemaMapping mapping = embeddedMapping(schema);
        SqlTypeRegistry registry = (SqlTypeRegistry) mapping.getFormatMap().get(SqlFormat.MYSQL);
        ((ColumnMapping) mapping.getFieldByName("item").duplicate()).setTypeObject(registry.getDefaultObject(SqlType.INT32));

        DatabaseSchemaMapping exported = new MigrationExporter(null, null, null).copyMapping(mapping);
        exported.exportTo(new SqlRecordSession("Test", null, null));
        String create = new StatementBuilder(exported).buildCreateTableStatements().get(0).getStatement().toSqlString();
        assertTrue(create.contains("`item` LONGTEXT"), create);
    }
}
