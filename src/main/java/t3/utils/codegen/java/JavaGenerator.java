package t3.utils.codegen.java;

import java.util.concurrent.TimeUnit;

import org.bson.Document;

import com.mongodb.AggregationOptions;

import app.utils.AppFeature;
import app.utils.FormatMode;
import t3.utils.codec.write.format.IndentWriter;
import t3.utils.codec.write.value.ValueWriter;
import t3.utils.codegen.CodeGenerator;
import t3.utils.mongoquery.AggregateQuery;
import t3.utils.mongoquery.CollectionQuery;
import t3.utils.mongoquery.FindQuery;

/**
 * Generates Java code (MongoDB Java driver) that runs a find or aggregate query and prints the
 * documents.
 */
public class JavaGenerator extends CodeGenerator {

    @Override
    public String getName() {
        return "Java";
    }

    @Override
    public AppFeature getAppFeature() {
        return AppFeature.QUERY_CODE_GENERATION_JAVA;
    }

    @Override
    protected ValueWriter createSerializer(IndentWriter writer) {
        return new JavaConverter(writer);
    }

    @Override
    protected String generateQueryCode(FindQuery query) {
        openClient(query);
        // The filter and the other query parts are declared with the Bson type.
        addImport("org.bson.conversions.Bson");
        write("Bson filter = ");
        // A null filter becomes an empty document, which matches every document.
        writeValue(query.filter() != null ? query.filter() : new Document());
        write(";");
        endLine();
        // Each option that is set is appended as a method call on the find result.
        StringBuilder call = new StringBuilder("collection.find(filter)");
        if (query.hasProjection()) {
            write("Bson projection = ");
            writeValue(query.projection());
            write(";");
            endLine();
            call.append(".projection(projection)");
        }
        if (query.hasSort()) {
            write("Bson sort = ");
            writeValue(query.sort(), FormatMode.SORT_CLAUSE);
            write(";");
            endLine();
            call.append(".sort(sort)");
        }
        // Zero or negative skip and limit are left out.
        if (query.skip() > 0) {
            call.append(".skip(").append(query.skip()).append(")");
        }
        if (query.limit() > 0) {
            call.append(".limit(").append(query.limit()).append(")");
        }
        // A blank line goes before the loop.
        endLine();
        writeLoop(call.toString());
        return assemble();
    }

    @Override
    protected String generateQueryCode(AggregateQuery query) {
        openClient(query);
        addImport("java.util.List");
        addImport("org.bson.conversions.Bson");
        // The converter writes the pipeline as Arrays.asList of documents.
        write("List<? extends Bson> pipeline = ");
        writeValue(query.getPipeline());
        write(";");
        endLine();
        endLine();
        StringBuilder call = new StringBuilder("collection.aggregate(pipeline)");
        AggregationOptions options = query.getOptions();
        if (options != null) {
            if (options.getAllowDiskUse() != null) {
                call.append(".allowDiskUse(").append(options.getAllowDiskUse()).append(")");
            }
            if (options.getBatchSize() != null) {
                call.append(".batchSize(").append(options.getBatchSize()).append(")");
            }
            // A maxTime of 0 is left out. The L suffix matches the long parameter of maxTime.
            if (options.getMaxTime(TimeUnit.MILLISECONDS) > 0) {
                addImport("java.util.concurrent.TimeUnit");
                call.append(".maxTime(").append(options.getMaxTime(TimeUnit.MILLISECONDS)).append("L, TimeUnit.MILLISECONDS)");
            }
        }
        writeLoop(call.toString());
        return assemble();
    }

    private void openClient(CollectionQuery query) {
        addImport("com.mongodb.client.MongoClient");
        addImport("com.mongodb.client.MongoClients");
        addImport("com.mongodb.client.MongoCollection");
        addImport("com.mongodb.client.MongoDatabase");
        addImport("org.bson.Document");
        // "host:port" is left for the user to fill in.
        writeLine("MongoClient client = MongoClients.create(\"mongodb://host:port/\");");
        write("MongoDatabase database = client.getDatabase(");
        writeValue(query.getDatabase());
        write(");");
        endLine();
        write("MongoCollection<Document> collection = database.getCollection(");
        writeValue(query.getCollection());
        write(");");
        endLine();
        endLine();
    }

    /** The indent is raised or lowered before the line break, so it applies to the next line. */
    private void writeLoop(String iterable) {
        addImport("com.mongodb.client.MongoCursor");
        // Try-with-resources closes the cursor.
        write("try (MongoCursor<Document> cursor = " + iterable + ".iterator()) {");
        indent();
        endLine();
        write("while (cursor.hasNext()) {");
        indent();
        endLine();
        write("System.out.println(cursor.next().toJson());");
        outdent();
        endLine();
        write("}");
        outdent();
        endLine();
        // This finally belongs to the same try, so the client is closed even when iteration
        // throws.
        write("} finally {");
        indent();
        endLine();
        write("client.close();");
        outdent();
        endLine();
        writeLine("}");
    }

    /** The body is written first, so that the values in it have recorded their imports. */
    private String assemble() {
        String body = drainOutput();
        writeHeader("//");
        String header = drainOutput();
        // Each recorded name becomes one import line.
        String imports = joinEach(name -> "import " + name + ";");
        return header + getLineSeparator() + imports + getLineSeparator() + body;
    }
}
