package t3.utils.codegen.python;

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
 * Generates a Python script (PyMongo) that runs a find or aggregate query and prints the
 * documents.
 */
public class PythonGenerator extends CodeGenerator {

    @Override
    public String getName() {
        return "Python";
    }

    @Override
    public AppFeature getAppFeature() {
        return AppFeature.QUERY_CODE_GENERATION_PYTHON;
    }

    @Override
    protected ValueWriter createSerializer(IndentWriter writer) {
        return new PythonConverter(writer);
    }

    @Override
    protected String generateQueryCode(FindQuery query) {
        writeConnection(query);
        write("query = ");
        // A null filter is written as an empty document, so the script always passes a query, and
        // an empty query matches every document.
        writeValue(query.filter() != null ? query.filter() : new Document());
        endLine();
        endLine();
        StringBuilder args = new StringBuilder("query");
        if (query.hasProjection()) {
            write("projection = ");
            writeValue(query.projection());
            endLine();
            endLine();
            args.append(", projection = projection");
        }
        if (query.hasSort()) {
            // PyMongo takes the sort as a list of (field, direction) pairs, which keeps the order.
            write("sort = ");
            writeValue(query.sort(), FormatMode.SORT_CLAUSE);
            endLine();
            endLine();
            args.append(", sort = sort");
        }
        // A skip or limit of zero is left out of the call, which leaves PyMongo's defaults of no
        // skip and no limit.
        if (query.skip() > 0) {
            args.append(", skip = ").append(query.skip());
        }
        if (query.limit() > 0) {
            args.append(", limit = ").append(query.limit());
        }
        writeLine("cursor = collection.find(" + args + ")");
        writeLoop();
        return assemble();
    }

    @Override
    protected String generateQueryCode(AggregateQuery query) {
        writeConnection(query);
        write("pipeline = ");
        writeValue(query.getPipeline());
        endLine();
        endLine();
        StringBuilder args = new StringBuilder("pipeline");
        AggregationOptions options = query.getOptions();
        if (options != null) {
            // Boolean.TRUE.equals keeps a null allowDiskUse from being unboxed, and leaves it out
            // like false.
            if (Boolean.TRUE.equals(options.getAllowDiskUse())) {
                args.append(", allowDiskUse = True");
            }
            if (options.getBatchSize() != null) {
                args.append(", batchSize = ").append(options.getBatchSize());
            }
            // A max time of zero is left out, so the server's default applies.
            if (options.getMaxTime(TimeUnit.MILLISECONDS) > 0) {
                args.append(", maxTimeMS = ").append(options.getMaxTime(TimeUnit.MILLISECONDS));
            }
        }
        writeLine("cursor = collection.aggregate(" + args + ")");
        writeLoop();
        return assemble();
    }

    private void writeConnection(CollectionQuery query) {
        addImport("pymongo.MongoClient");
        // "host:port" is left for the user to fill in.
        writeLine("client = MongoClient(\"mongodb://host:port/\")");
        write("database = client[");
        writeValue(query.getDatabase());
        writeLine("]");
        write("collection = database[");
        writeValue(query.getCollection());
        writeLine("]");
        endLine();
    }

    /** The indent is raised or lowered before the line break, so it applies to the next line. */
    private void writeLoop() {
        write("try:");
        indent();
        endLine();
        write("for doc in cursor:");
        indent();
        endLine();
        write("print(doc)");
        // Both outdents come before the break, so "finally:" starts at the level of "try:".
        outdent();
        outdent();
        endLine();
        write("finally:");
        indent();
        endLine();
        write("client.close()");
        outdent();
        endLine();
    }

    /** The body is written first, so that the values it holds have registered their imports. */
    private String assemble() {
        // The body is drained before the header and the imports are joined, because writing its
        // values is what registers their imports.
        String body = drainOutput();
        writeHeader("#");
        String header = drainOutput();
        // Each import is a dotted name split at its last dot: "pymongo.MongoClient" becomes "from
        // pymongo import MongoClient". Every registered name must contain a dot, or substring(0,
        // -1) throws.
        String imports = joinEach(name -> {
            String s = (String) name;
            int dot = s.lastIndexOf('.');
            return "from " + s.substring(0, dot) + " import " + s.substring(dot + 1);
        });
        return header + getLineSeparator() + imports + getLineSeparator() + body;
    }
}
