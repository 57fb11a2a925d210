/*
 * Builds a runnable Ruby script from a find or aggregate query: a Mongo::Client connection with a
 * placeholder host, the collection lookup, the query call and a loop over the results. Values are
 * written through the RubyConverter registry created for the generator's indent writer. Both query
 * kinds go through wrapScript, which writes the shared preamble, runs the query-specific body and
 * then joins the header, require lines, body and footer. Imports are added while the body is
 * written, so the require lines can only be formatted after the body is finished.
 */
package t3.utils.codegen.ruby;

import com.mongodb.AggregationOptions;
import com.mongodb.client.model.Collation;

import java.util.concurrent.TimeUnit;
import java.util.function.Function;

import org.bson.BsonDocument;
import org.bson.BsonString;
import org.bson.BsonValue;
import org.bson.Document;

import app.utils.AppFeature;
import app.utils.FieldLookup;
import app.utils.FormatMode;
import t3.utils.mongoquery.AggregateQuery;
import t3.utils.mongoquery.FindQuery;
import t3.utils.mongoquery.PageRequest;
import t3.utils.codec.write.format.IndentWriter;
import t3.utils.json.bson.WriterRegistry;
import t3.utils.codegen.CodeGenerator;

public class RubyGenerator extends CodeGenerator {

  /**
   * Placed first in every generated script, ahead of the require lines.
   */
  private static final String header =
      "# Requires: Ruby v2.0+ and Mongo driver (gem install mongo)\n";

  @Override
  public String getName() {
    return "Ruby";
  }

  @Override
  public AppFeature getAppFeature() { return AppFeature.QUERY_CODE_GENERATION_RUBY; }

  @Override
  protected WriterRegistry createSerializer(IndentWriter context) {
    // Each generator gets a converter bound to its own writer, so value serializers write through
    // the same indent state as the script text.
    return new RubyConverter(context);
  }

  @Override
  protected String generateQueryCode(FindQuery query) {
    return wrapScript(query, () -> {
      appendFindCall(query, "cursor");
      appendCursorLoop("cursor");
    });
  }

  @Override
  protected String generateQueryCode(AggregateQuery aggregate) {
    return wrapScript(aggregate, () -> {
      appendAggregateCall(aggregate, "cursor");
      appendCursorLoop("cursor");
    });
  }

  private void openBlock() {
    indent();
    newLine();
  }

  private void closeBlock() {
    outdent();
    newLine();
  }

  /**
   * Writes the client and collection lines and a section marker, then the body from run; a null
   * run yields only the preamble. Requires are collected during the body, so they are formatted
   * last even though they appear near the top.
   */
  private String wrapScript(PageRequest pageRequest, Runnable run) {
    addImport("mongo");
    appendLine(String.format("client = Mongo::Client.new([\"host:port\"], :database => %s)", RubyConverter.toRubyString(pageRequest.getDatabase())));
    // The collection name goes through toRubySymbol, so users becomes client[:users] while my-coll
    // becomes client["my-coll"].
    appendLine(String.format("collection = client[%s]", RubyConverter.toRubySymbol(pageRequest.getCollection())));
    newLine();
    appendSection("#");
    newLine();
    if (run != null) {
      run.run();
    }
    return header + requireLines() + bodyLines() + footerLines();
  }

  private void appendFindCall(FindQuery findQuery, String resultVar) {
    // The filter is assigned to query first, then each option is chained onto find only when it is
    // set.
    appendAssignment("query", findQuery.filter(), FormatMode.NONE);
    newLine();
    appendText(String.format("%s = collection.find(query)", resultVar));
    if (findQuery.hasProjection()) {
      appendText(".projection(");
      writeValue(findQuery.projection(), FormatMode.NONE);
      appendText(")");
    }
    if (findQuery.hasSort()) {
      appendText(".sort(");
      writeValue(findQuery.sort(), FormatMode.NONE);
      appendText(")");
    }
    // Zero means no skip or limit, so those calls are left out; with skip 0 and limit 10, only
    // .limit(10) is chained.
    if (findQuery.skip() > 0) {
      appendText(".skip(");
      writeValue(findQuery.skip(), FormatMode.NONE);
      appendText(")");
    }
    if (findQuery.limit() > 0) {
      appendText(".limit(");
      writeValue(findQuery.limit(), FormatMode.NONE);
      appendText(")");
    }
    if (findQuery.allowDiskUse()) {
      appendText(".allow_disk_use(true)");
    }
    // The collation is converted to a document so the Document serializer prints it as a Ruby
    // hash.
    if (findQuery.collation() != null) {
      appendText(".collation(");
      writeValue(FieldLookup.toDocument(findQuery.collation()), FormatMode.NONE);
      appendText(")");
    }
    findQuery.hint().ifPresent((hint) -> {
      appendText(".hint(");
      // A string hint is quoted as an index name, and a document hint is written as a hash;
      // any other hint type writes an empty ".hint()".
      if (hint instanceof BsonString) {
        appendQuoted(((BsonString) hint).getValue());
      } else if (hint instanceof BsonDocument) {
        // The BSON hint is round-tripped through JSON into a Document so the registered hash
        // serializer can print it.
        writeValue(Document.parse(FieldLookup.toJsonString((BsonDocument) hint)), FormatMode.NONE);
      }
      appendText(")");
    });
    newLine();
  }

  private void appendAggregateCall(AggregateQuery aggregateQuery, String resultVar) {
    // Options are built first so the options assignment is written only when at least one is set;
    // with none, the call is just aggregate(pipeline).
    Document options = buildAggregateOptions(aggregateQuery);
    appendAssignment("pipeline", aggregateQuery.getPipeline(), FormatMode.NONE);
    newLine();
    if (options.isEmpty()) {
      appendText(String.format("%s = collection.aggregate(pipeline)", resultVar));
    } else {
      appendAssignment("options", options, FormatMode.NONE);
      newLine();
      appendText(String.format("%s = collection.aggregate(pipeline, options)", resultVar));
    }
    newLine();
  }

  private Document buildAggregateOptions(AggregateQuery aggregateQuery) {
    AggregationOptions opts = aggregateQuery.getOptions();
    Document options = new Document();

    // A batch size also sets use_cursor, so a batch size of 100 yields both a use_cursor true
    // entry and a batch_size 100 entry.
    if (opts.getBatchSize() != null) {
      options.put("use_cursor", true);
      options.put("batch_size", opts.getBatchSize());
    }
    if (opts.getAllowDiskUse() != null) {
      options.put("allow_disk_use", opts.getAllowDiskUse());
    }
    // Max time is added only when positive and is always given in milliseconds.
    if (opts.getMaxTime(TimeUnit.MILLISECONDS) > 0) {
      options.put("max_time_ms", opts.getMaxTime(TimeUnit.MILLISECONDS));
    }
    if (opts.getBypassDocumentValidation() != null) {
      options.put("bypass_document_validation", opts.getBypassDocumentValidation());
    }
    if (opts.getCollation() != null) {
      options.put("collation", convertCollation(opts.getCollation()));
    }
    // A string hint is stored as an index name and a document hint as a parsed Document; any other
    // hint type adds no entry.
    if (aggregateQuery.getHint() != null) {
      BsonValue hint = aggregateQuery.getHint();
      if (hint instanceof BsonString) {
        options.put("hint", ((BsonString) hint).getValue());
      } else if (hint instanceof BsonDocument) {
        options.put("hint", Document.parse(FieldLookup.toJsonString((BsonDocument) hint)));
      }
    }
    return options;
  }

  private Document convertCollation(Collation collation) {
    return FieldLookup.toDocument(collation);
  }


  private String requireLines() {
    // Each collected import name becomes a line such as require "mongo".
    return formatRequires((Function<String, String>) (name) -> String.format("require \"%s\"", name));
  }

  /**
   * Writes left = value in the given format mode and ends the line, so the next statement starts
   * fresh.
   */
  private void appendAssignment(String left, Object o, FormatMode formatMode) {
    appendText(String.format("%s = ", left));
    writeValue(o, formatMode);
    newLine();
  }

  /**
   * Emits a blank line, then an each block over the named variable; openBlock and closeBlock pair
   * indent with outdent, so the body sits one level in and end returns to the outer level.
   */
  private void appendCursorLoop(String rightValue) {
    newLine();
    appendText(String.format("%s.each do |document|", rightValue));
    openBlock();
    // The loop prints each document (as the other languages do): the projection may drop _id.
    appendText("puts document");
    closeBlock();
    appendText("end");
    newLine();
  }
}
