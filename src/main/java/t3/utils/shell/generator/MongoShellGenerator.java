/*
 * Turns find and aggregate queries into MongoDB shell script text. Both generate methods go
 * through wrapDatabase, which writes a getSiblingDB line selecting the query's database, runs the
 * query-specific writer, then returns the accumulated text from getResult. writeFind and
 * writeAggregate emit the script piece by piece with write, writeLine, breakLine and paired indent
 * and outdent calls, and hand BSON values to writeValue, which serializes them with the writer
 * registry built in createSerializer.
 */
package t3.utils.shell.generator;

import com.mongodb.AggregationOptions;
import com.mongodb.client.model.CollationAlternate;
import com.mongodb.client.model.CollationCaseFirst;
import com.mongodb.client.model.CollationMaxVariable;
import com.mongodb.client.model.CollationStrength;

import java.util.List;
import java.util.concurrent.TimeUnit;

import org.bson.BsonDocument;
import org.bson.BsonString;
import org.bson.BsonValue;
import org.bson.Document;

import app.utils.AppFeature;
import app.utils.FieldLookup;
import t3.utils.mongoquery.AggregateQuery;
import t3.utils.mongoquery.FindQuery;
import t3.utils.mongoquery.PageRequest;
import t3.utils.shell.ScriptGenerator;
import t3.utils.codec.text.output.IndentingWriter;
import t3.utils.codec.text.serializers.ShellScriptWriters;
import t3.utils.json.bson.WriterRegistry;
import t3.utils.shell.literals.ShellWriter;

public class MongoShellGenerator extends ScriptGenerator {

  @Override
  public String getName() {
    return "MongoDB Shell";
  }

  @Override
  public AppFeature getAppFeature() {
    return AppFeature.QUERY_CODE_GENERATION_MONGOSHELL;
  }

  @Override
  protected WriterRegistry createSerializer(IndentingWriter writer) {
    return ShellScriptWriters.wrap(new ForwardingWriter(writer));
  }

  @Override
  protected String generate(FindQuery qry) {
    return wrapDatabase(qry, () -> writeFind(qry));
  }

  @Override
  protected String generate(AggregateQuery qry) {
    return wrapDatabase(qry, () -> writeAggregate(qry));
  }

  /**
   * The database line must be written before inner runs, because the inner writer appends to the
   * same output and getResult is read only after both.
   */
  private String wrapDatabase(PageRequest query, Runnable inner) {
    writeLine(String.format("db = db.getSiblingDB(\"%s\");",
      ShellWriter.escapeName(query.getDatabase())));
    inner.run();
    return getResult();
  }

  private void writeFind(FindQuery query) {
    // Set when the filter or projection went on its own line, so the closing parenthesis also
    // starts a new line; with neither, the call stays on one line as find({}).
    boolean brk = false;
    write(String.format("db.getCollection(\"%s\").find(",
      ShellWriter.escapeName(query.getCollection())));
    // A null or empty filter is written as {} because a projection, if present, must still be the
    // second argument.
    if (query.getFilter() != null && !query.getFilter().isEmpty()) {
      indent();
      breakLine();
      writeValue(query.getFilter());
      outdent();
      brk = true;
    }
    else {
      write("{}");
    }
    // Indenting around the projection makes its line break land one level deeper than the find
    // call.
    indent();
    if (query.getProjection() != null && !query.getProjection().isEmpty()) {
      write(", ");
      breakLine();
      writeValue(query.getProjection());
      brk = true;
    }
    outdent();
    if (brk) {
      breakLine();
    }
    write(")");
    // sort, skip, limit and hint are chained straight after the closing parenthesis, while
    // allowDiskUse and collation each begin on a new line.
    if (query.getSort() != null && !query.getSort().isEmpty()) {
      write(".sort(");
      indent();
      breakLine();
      writeValue(query.getSort());
      outdent();
      breakLine();
      write(")");
    }
    // Zero or negative skip and limit values are left out of the script.
    if (query.getSkip() > 0) {
      write(String.format(".skip(%d)", query.getSkip()));
    }
    if (query.getLimit() > 0) {
      write(String.format(".limit(%d)", query.getLimit()));
    }
    if (query.isAllowDiskUse()) {
      breakLine();
      write(".allowDiskUse(true)");
    }
    if (query.getCollation() != null) {
      // The collation is converted to a Document so writeValue can serialize it like any other
      // document.
      Document collation = FieldLookup.toDocument(query.getCollation());
      breakLine();
      write(".collation(");
      indent();
      breakLine();
      writeValue(collation);
      outdent();
      breakLine();
      write(")");
    }
    // A string hint is written as a quoted index name, a document hint as a nested document on
    // indented lines; any other hint type writes no hint call.
    query.findHint().ifPresent(hint -> {
      if (hint instanceof BsonString) {
        write(String.format(".hint(\"%s\")", ((BsonString) hint).getValue()));
      }
      else if (hint instanceof BsonDocument) {
        Document hintDoc = FieldLookup.convertBsonDocument((BsonDocument) hint);
        write(".hint(");
        indent();
        breakLine();
        writeValue(hintDoc);
        outdent();
        breakLine();
        write(")");
      }
    });
    // Ends the statement; e.g. a filter {a: 1} with limit 10 gives find( with the filter on an
    // indented line, then ) on the next line followed by .limit(10);.
    writeLine(";");
  }

  private void writeAggregate(AggregateQuery query) {
    // Collects only the options that are set, so an aggregate with no options gets no second
    // argument.
    Document aggOpts = new Document();
    AggregationOptions options = query.getOptions();
    // batchSize goes inside a nested cursor document, following the aggregate command's option
    // layout.
    if (options.getBatchSize() != null) {
      Document cursor = new Document();
      cursor.put("batchSize", options.getBatchSize());
      aggOpts.put("cursor", cursor);
    }
    if (options.getAllowDiskUse() != null) {
      aggOpts.put("allowDiskUse", options.getAllowDiskUse());
    }
    // maxTimeMS is added only when positive; a zero time is left out.
    if (options.getMaxTime(TimeUnit.MILLISECONDS) > 0) {
      aggOpts.put("maxTimeMS", options.getMaxTime(TimeUnit.MILLISECONDS));
    }
    if (options.getBypassDocumentValidation() != null) {
      aggOpts.put("bypassDocumentValidation", options.getBypassDocumentValidation());
    }
    if (options.getCollation() != null) {
      aggOpts.put("collation", FieldLookup.toDocument(options.getCollation()));
    }
    if (query.getHint() != null) {
      BsonValue hint = query.getHint();
      if (hint instanceof BsonString) {
        BsonString bhint = (BsonString) hint;
        aggOpts.put("hint", bhint.getValue());
      }
      else if (hint instanceof BsonDocument) {
        BsonDocument bhint = (BsonDocument) hint;
        aggOpts.put("hint", FieldLookup.convertBsonDocument(bhint));
      }
    }

    write(String.format("db.getCollection(\"%s\").aggregate(",
      ShellWriter.escapeName(query.getCollection())));
    // Two indent levels are opened: the pipeline array sits one level inside the aggregate call
    // and each stage one level inside the array.
    indent();
    breakLine();
    write("[");
    indent();
    breakLine();
    // Writes a comma and line break before every stage but the first, so there is no trailing
    // comma; an empty pipeline still writes the brackets on separate lines.
    boolean first = true;
    for (Document document : (List<Document>) query.getPipeline()) {
      if (!first) {
        write(", ");
        breakLine();
      }
      writeValue(document);
      first = false;
    }
    outdent();
    breakLine();
    write("]");
    // The options document becomes the second argument, on its own line at the same level as the
    // pipeline array.
    if (!aggOpts.isEmpty()) {
      write(", ");
      breakLine();
      writeValue(aggOpts);
    }
    // Closes the level opened before the array so the final ); returns to the aggregate call's
    // indentation.
    outdent();
    breakLine();
    writeLine(");");
  }

  private Object caseFirstValue(CollationCaseFirst caseFirst) {
    switch (caseFirst) {
      case OFF:
        return "off";
      case LOWER:
        return "lower";
      case UPPER:
        return "upper";
      default:
        return caseFirst.name();
    }
  }

  private Object strengthValue(CollationStrength strength) {
    return strength.getIntRepresentation();
  }

  private Object alternateValue(CollationAlternate alternate) {
    switch (alternate) {
      case NON_IGNORABLE:
        return "non-ignorable";
      case SHIFTED:
        return "shifted";
      default:
        return alternate.name();
    }
  }

  private Object maxVariableValue(CollationMaxVariable maxVariable) {
    switch (maxVariable) {
      case PUNCT:
        return "punct";
      case SPACE:
        return "space";
      default:
        return maxVariable.name();
    }
  }
}
