package t3.utils.codegen.node;

import java.util.ArrayList;
import java.util.List;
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
import t3.utils.shell.literals.ShellWriter;

/**
 * Generates a Node.js script (MongoDB driver) that runs a find or aggregate query and logs the
 * documents.
 */
public class NodeGenerator extends CodeGenerator {

    @Override
    public String getName() {
        return "Node.js";
    }

    @Override
    public AppFeature getAppFeature() {
        return AppFeature.QUERY_CODE_GENERATION_NODE;
    }

    @Override
    protected ValueWriter createSerializer(IndentWriter writer) {
        // Values are written in shell literal syntax.
        return new ShellWriter(writer);
    }

    @Override
    protected String generateQueryCode(FindQuery query) {
        openRun(query);
        write("const query = ");
        // A null filter becomes an empty document.
        writeValue(query.filter() != null ? query.filter() : new Document());
        write(";");
        endLine();
        List<String> options = new ArrayList<>();
        if (query.hasProjection()) {
            write("const projection = ");
            writeValue(query.projection());
            write(";");
            endLine();
            // This is the shorthand property, so "projection" stands for projection: projection.
            options.add("projection");
        }
        if (query.hasSort()) {
            // An array of [field, direction] pairs keeps the sort order.
            write("const sort = ");
            writeValue(query.sort(), FormatMode.SORT_CLAUSE);
            write(";");
            endLine();
            options.add("sort");
        }
        if (query.skip() > 0) {
            options.add("skip: " + query.skip());
        }
        if (query.limit() > 0) {
            options.add("limit: " + query.limit());
        }
        // The options object is left out when it is empty, giving for example find(query, {
        // projection, skip: 10 }).
        write("const cursor = collection.find(query" + (options.isEmpty() ? "" : ", { " + String.join(", ", options) + " }") + ");");
        endLine();
        closeRun();
        return assemble();
    }

    @Override
    protected String generateQueryCode(AggregateQuery query) {
        openRun(query);
        write("const pipeline = ");
        writeValue(query.getPipeline());
        write(";");
        endLine();
        List<String> options = new ArrayList<>();
        AggregationOptions opts = query.getOptions();
        if (opts != null) {
            // Only a true allowDiskUse is written. False and null are both left out.
            if (Boolean.TRUE.equals(opts.getAllowDiskUse())) {
                options.add("allowDiskUse: true");
            }
            if (opts.getBatchSize() != null) {
                options.add("batchSize: " + opts.getBatchSize());
            }
            if (opts.getMaxTime(TimeUnit.MILLISECONDS) > 0) {
                // maxTimeMS takes milliseconds, the same unit read here.
                options.add("maxTimeMS: " + opts.getMaxTime(TimeUnit.MILLISECONDS));
            }
        }
        write("const cursor = collection.aggregate(pipeline" + (options.isEmpty() ? "" : ", { " + String.join(", ", options) + " }") + ");");
        endLine();
        closeRun();
        return assemble();
    }

    /** The indent is raised or lowered before the line break, so it applies to the next line. */
    private void openRun(CollectionQuery query) {
        // "host:port" is left for the user to fill in.
        writeLine("const client = new MongoClient(\"mongodb://host:port/\");");
        endLine();
        // Awaits need an async function, and run is called at the end of the script.
        write("async function run() {");
        indent();
        endLine();
        write("try {");
        indent();
        endLine();
        // The client connects before the database is used.
        writeLine("await client.connect();");
        write("const database = client.db(");
        writeValue(query.getDatabase());
        write(");");
        endLine();
        write("const collection = database.collection(");
        writeValue(query.getCollection());
        write(");");
        endLine();
        endLine();
    }

    /**
     * This closes the loop, the try and the function. Its outdents match the loop's indent plus
     * the two from openRun.
     */
    private void closeRun() {
        write("for await (const doc of cursor) {");
        indent();
        endLine();
        write("console.log(doc);");
        outdent();
        endLine();
        write("}");
        outdent();
        endLine();
        write("} finally {");
        indent();
        endLine();
        write("await client.close();");
        outdent();
        endLine();
        write("}");
        outdent();
        endLine();
        writeLine("}");
        endLine();
        // Errors from run are printed, not left unhandled.
        writeLine("run().catch(console.dir);");
    }

    /**
     * The body is written first, so the values in it have recorded the driver types they use:
     * quoted names are modules of their own, the others come from the driver.
     */
    private String assemble() {
        String body = drainOutput();
        writeHeader("//");
        String header = drainOutput();
        // MongoClient is always listed, since openRun uses it.
        StringBuilder driverTypes = new StringBuilder("MongoClient");
        StringBuilder modules = new StringBuilder();
        joinEach(type -> {
            String name = (String) type;
            // A quoted name gets its own require, with the quotes removed for the variable: "lib"
            // gives const lib = require("lib");.
            if (name.startsWith("\"")) {
                modules.append("const ").append(name.replace("\"", "")).append(" = require(").append(name).append(");")
                        .append(getLineSeparator());
            } else {
                driverTypes.append(", ").append(name);
            }
            // The joined text is not used; joinEach only serves to visit each recorded type.
            return "";
        });
        return header + getLineSeparator()
                + "const { " + driverTypes + " } = require(\"mongodb\");" + getLineSeparator()
                + modules + getLineSeparator() + body;
    }
}
