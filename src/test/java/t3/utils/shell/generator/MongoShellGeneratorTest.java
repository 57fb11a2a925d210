package t3.utils.shell.generator;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.bson.Document;
import org.junit.jupiter.api.Test;

import t3.utils.codegen.CodeGenerator;
import t3.utils.codegen.GeneratorRegistry;
import t3.utils.mongoquery.AggregateQuery;
import t3.utils.mongoquery.FindQuery;

/**
 * Query Code's "MongoDB Shell" language: a find or an aggregate query written as a shell script.
 */
class MongoShellGeneratorTest {

    /**
     * The generator is looked up by its display name.
     */
    private final CodeGenerator generator = GeneratorRegistry.getGenerator("MongoDB Shell");

    @Test
    void findQueryBecomesIndentedShellScript() {
        FindQuery query = FindQuery.of("shop", "orders")
                .withFilter(new Document("qty", new Document("$gt", 5)));
        query.setSort(new Document("qty", -1));
        query.limit(10);

        // Ints are written as NumberInt, nesting is indented four spaces per level, and the first
        // line selects the database.
        assertEquals("db = db.getSiblingDB(\"shop\");\n"
                + "db.getCollection(\"orders\").find(\n"
                + "    {\n"
                + "        \"qty\" : {\n"
                + "            \"$gt\" : NumberInt(5)\n"
                + "        }\n"
                + "    }\n"
                + ").sort(\n"
                + "    {\n"
                + "        \"qty\" : NumberInt(-1)\n"
                + "    }\n"
                + ").limit(10);\n", generator.generate(query));
    }

    @Test
    void aggregateQueryListsStagesInOrder() {
        AggregateQuery query = AggregateQuery.create("shop", "orders");
        query.addRawStage(new Document("$match", new Document("a", 1L)));
        query.addRawStage(new Document("$limit", 3));

        String script = generator.generate(query);

        // The second line holds the aggregate call, after the line that selects the database.
        assertEquals("db.getCollection(\"orders\").aggregate(", script.split("\n")[1]);
        // With whitespace removed, only stage order and value types are compared: a long becomes
        // NumberLong and an int NumberInt.
        String stages = script.replaceAll("\\s", "");
        assertTrue(stages.contains("[{\"$match\":{\"a\":NumberLong(1)}},{\"$limit\":NumberInt(3)}]"));
    }
}
