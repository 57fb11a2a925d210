package t3.utils.codegen.literals;

import java.util.List;

import org.bson.Document;
import org.bson.json.JsonMode;
import org.bson.json.JsonWriterSettings;

import app.utils.AppFeature;
import t3.utils.codec.write.format.IndentWriter;
import t3.utils.codec.write.value.ValueWriter;
import t3.utils.codegen.CodeGenerator;
import t3.utils.mongoquery.AggregateQuery;
import t3.utils.mongoquery.CollectionQuery;
import t3.utils.mongoquery.FindQuery;

/**
 * Shows the query itself, each part as MongoDB Extended JSON (relaxed), for pasting into any
 * driver or tool.
 */
public class LiteralGenerator extends CodeGenerator {

    private static final JsonWriterSettings JSON = JsonWriterSettings.builder()
            .outputMode(JsonMode.RELAXED).indent(true).build();

    @Override
    public String getName() {
        return "JSON";
    }

    /** The same query the mongo shell code shows, so the same feature. */
    @Override
    public AppFeature getAppFeature() {
        return AppFeature.QUERY_CODE_GENERATION_MONGOSHELL;
    }

    /** Documents and lists as Extended JSON, other values as JSON values. */
    @Override
    protected ValueWriter createSerializer(IndentWriter writer) {
        return (value, sb, mode) -> {
            String json = new Document("v", value).toJson(JSON);
            // Unwrap {"v": ...}: drop the first line's key and the closing brace.
            String inner = json.substring(json.indexOf(':') + 1, json.lastIndexOf('}')).strip();
            sb.append(inner.replace("\n  ", "\n"));
        };
    }

    @Override
    protected String generateQueryCode(FindQuery query) {
        writeTarget(query);
        writePart("filter", query.filter() != null ? query.filter() : new Document());
        if (query.hasProjection()) {
            writePart("projection", query.projection());
        }
        if (query.hasSort()) {
            writePart("sort", query.sort());
        }
        if (query.skip() > 0) {
            writeLine("// skip: " + query.skip());
        }
        if (query.limit() > 0) {
            writeLine("// limit: " + query.limit());
        }
        return assemble();
    }

    @Override
    protected String generateQueryCode(AggregateQuery query) {
        writeTarget(query);
        writePart("pipeline", query.getPipeline());
        return assemble();
    }

    private void writeTarget(CollectionQuery query) {
        writeLine("// database: " + query.getDatabase() + ", collection: " + query.getCollection());
        endLine();
    }

    private void writePart(String name, Object value) {
        writeLine("// " + name);
        writeValue(value);
        endLine();
        endLine();
    }

    private String assemble() {
        String body = drainOutput();
        writeHeader("//");
        return drainOutput() + getLineSeparator() + body;
    }
}
