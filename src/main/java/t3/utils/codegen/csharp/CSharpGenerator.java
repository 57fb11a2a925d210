package t3.utils.codegen.csharp;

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
 * Generates C# code (MongoDB .NET driver) that runs a find or aggregate query and prints the
 * documents.
 */
public class CSharpGenerator extends CodeGenerator {

    @Override
    public String getName() {
        return "C#";
    }

    @Override
    public AppFeature getAppFeature() {
        return AppFeature.QUERY_CODE_GENERATION_CSHARP;
    }

    @Override
    protected ValueWriter createSerializer(IndentWriter writer) {
        return new CSharpConverter(writer);
    }

    @Override
    protected String generateQueryCode(FindQuery query) {
        openClient(query);
        write("var filter = ");
        // A null filter becomes an empty document, which matches every document.
        writeValue(query.filter() != null ? query.filter() : new Document());
        write(";");
        endLine();
        // This collects fragments like " Skip = 10,". The last comma is cut off below, so " Skip =
        // 10, Limit = 5," becomes "{ Skip = 10, Limit = 5 }".
        StringBuilder options = new StringBuilder();
        if (query.hasProjection()) {
            write("var projection = ");
            writeValue(query.projection());
            write(";");
            endLine();
            options.append(" Projection = projection,");
        }
        if (query.hasSort()) {
            write("var sort = ");
            // SORT_CLAUSE selects the writer's sort-clause format.
            writeValue(query.sort(), FormatMode.SORT_CLAUSE);
            write(";");
            endLine();
            options.append(" Sort = sort,");
        }
        // Zero or negative skip and limit are left out of the options.
        if (query.skip() > 0) {
            options.append(" Skip = ").append(query.skip()).append(",");
        }
        if (query.limit() > 0) {
            options.append(" Limit = ").append(query.limit()).append(",");
        }
        endLine();
        // With no options, only the filter is passed.
        String args = options.length() == 0 ? "filter"
                : "filter, new FindOptions<BsonDocument> {" + options.substring(0, options.length() - 1) + " }";
        writeLoop("collection.FindAsync(" + args + ")");
        return assemble();
    }

    @Override
    protected String generateQueryCode(AggregateQuery query) {
        openClient(query);
        write("var pipeline = ");
        writeValue(query.getPipeline());
        write(";");
        endLine();
        endLine();
        StringBuilder options = new StringBuilder();
        AggregationOptions opts = query.getOptions();
        if (opts != null) {
            if (opts.getAllowDiskUse() != null) {
                // Java prints Boolean as true or false, which are also C# literals.
                options.append(" AllowDiskUse = ").append(opts.getAllowDiskUse()).append(",");
            }
            if (opts.getBatchSize() != null) {
                options.append(" BatchSize = ").append(opts.getBatchSize()).append(",");
            }
            // A maxTime of 0 is left out.
            if (opts.getMaxTime(TimeUnit.MILLISECONDS) > 0) {
                options.append(" MaxTime = TimeSpan.FromMilliseconds(").append(opts.getMaxTime(TimeUnit.MILLISECONDS)).append("),");
            }
        }
        // The pipeline is written as a BsonArray, so each stage is read back as a BsonDocument to
        // build the definition. Select needs the System.Linq using that assemble adds.
        String args = "PipelineDefinition<BsonDocument, BsonDocument>.Create(pipeline.Select(s => s.AsBsonDocument))"
                + (options.length() == 0 ? "" : ", new AggregateOptions {" + options.substring(0, options.length() - 1) + " }");
        writeLoop("collection.AggregateAsync(" + args + ")");
        return assemble();
    }

    private void openClient(CollectionQuery query) {
        // "host:port" is left for the user to fill in.
        writeLine("var client = new MongoClient(\"mongodb://host:port/\");");
        write("var database = client.GetDatabase(");
        writeValue(query.getDatabase());
        write(");");
        endLine();
        write("var collection = database.GetCollection<BsonDocument>(");
        writeValue(query.getCollection());
        write(");");
        endLine();
        endLine();
    }

    /** The indent is raised or lowered before the line break, so it applies to the next line. */
    private void writeLoop(String call) {
        // The generated code awaits, so it has to be placed inside an async method.
        write("using (var cursor = await " + call + ")");
        endLine();
        write("{");
        indent();
        endLine();
        write("while (await cursor.MoveNextAsync())");
        endLine();
        write("{");
        indent();
        endLine();
        write("foreach (var document in cursor.Current)");
        endLine();
        write("{");
        indent();
        endLine();
        write("Console.WriteLine(document.ToJson());");
        outdent();
        endLine();
        write("}");
        outdent();
        endLine();
        write("}");
        outdent();
        endLine();
        writeLine("}");
    }

    /**
     * The body is drained first, then the header is written and drained, and the header is put in
     * front.
     */
    private String assemble() {
        String body = drainOutput();
        writeHeader("//");
        String header = drainOutput();
        return header + getLineSeparator()
                + "using System;" + getLineSeparator()
                + "using System.Linq;" + getLineSeparator()
                + "using MongoDB.Bson;" + getLineSeparator()
                + "using MongoDB.Driver;" + getLineSeparator()
                + getLineSeparator() + body;
    }
}
