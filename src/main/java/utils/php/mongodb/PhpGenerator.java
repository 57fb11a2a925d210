/*
 * Generates a runnable PHP script that repeats a find or aggregate query through the MongoDB PHP
 * library. Each query kind builds its filter or pipeline and its options as BSON documents, then
 * writes them as PHP variable assignments through the serializers from createSerializer. A loop
 * that prints every result as JSON comes after. generateScript runs the query-specific body after
 * the connection lines and only then assembles the header, use lines and body, because serializers
 * register required classes while the body is being written.
 */
package utils.php.mongodb;

import com.mongodb.AggregationOptions;
import com.mongodb.client.model.Collation;

import java.util.List;
import java.util.Map;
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
import t3.utils.codegen.CodeGenerator;
import t3.utils.codec.write.format.IndentWriter;
import t3.utils.json.bson.WriterRegistry;

public
class PhpGenerator
    extends CodeGenerator {

	// Constants

	private static final
		String HEADER =
			"/**\n" +
			" * Requires:\n" +
			" * - PHP MongoDB Extension (https://php.net/manual/en/set.mongodb.php)\n" +
			" * - MongoDB Library (`composer require mongodb/mongodb`)\n" +
			" */\n" +
			"\n";

	// CodeGenerator

	@Override
	public
	String getName () {
		return "PHP";
	}

	@Override
	public
	AppFeature getAppFeature () {
		return AppFeature.QUERY_CODE_GENERATION_PHP;
	}

	@Override
	protected
	WriterRegistry createSerializer (
			IndentWriter serializerRegistry) {

		// Supplies the PHP value writers; besides formatting values, they collect the classes that
		// need use lines.
		return new
			PhpTypeSerializers (
				serializerRegistry);

	}

	@Override
	protected
	String generateQueryCode (
			FindQuery findQuery) {

		// The body runs inside generateScript after the client and collection lines, so the
		// generated find call can refer to $collection.
		return generateScript (
			findQuery,
			() -> {
				writeFindQuery (findQuery, "cursor");
				writeCursorLoop ("cursor");
			});

	}

	@Override
	protected
	String generateQueryCode (
			AggregateQuery aggregateQuery) {

		return generateScript (
			aggregateQuery,
			() -> {
				writeAggregate (aggregateQuery, "cursor");
				writeCursorLoop ("cursor");
			});

	}

	// Generation

	private
	String generateScript (
			PageRequest pageRequest,
			Runnable body) {

		// The client class is registered here because this method writes new Client(...) itself
		// instead of going through a serializer.
		addRequire ("MongoDB\\Client");

		writeComment (
			"//");

		writeLine (
			"$client = new Client('mongodb://localhost:27017');");

		// Database and collection names go through quoteIdentifier, giving $client->shop->orders
		// for simple names and the brace form, such as $client->{'my-db'}, for others.
		writeLine (
			String.format (
				"$collection = $client->%s->%s;",
				quoteIdentifier (pageRequest.getDatabaseName ()),
				quoteIdentifier (pageRequest.getCollectionName ())));

		newLine ();

		// A null body yields a script with only the connection lines.
		if (body != null) {

			body.run ();

			newLine ();

		}

		// The concatenation runs after body.run(), so buildRequires sees every class the
		// serializers added with addRequire while the body was written. Building the requires
		// earlier would miss them.
		return "<?php\n\n"
			+ HEADER
			+ buildRequires ()
			+ buildBody ()
			+ buildFooter ();

	}

	private
	void writeFindQuery (
			FindQuery findQuery,
			String variable) {

		// The filter and options are written as separate variables, then passed positionally to
		// find().
		writeAssignment (
			"query",
			findQuery.getFilter (),
			FormatMode.NONE);

		newLine ();

		writeAssignment (
			"options",
			buildFindOptions (findQuery),
			FormatMode.NONE);

		newLine ();

		write (
			String.format (
				"$%s = $collection->find($query, $options);",
				variable));

		newLine ();

	}

	private
	Document buildFindOptions (
			FindQuery findQuery) {

		Document document =
			new Document ();

		if (findQuery.hasProjection ()) {

			document.put (
				"projection",
				findQuery.getProjection ());

		}

		if (findQuery.hasSort ()) {

			document.put (
				"sort",
				findQuery.getSort ());

		}

		// A skip or limit of zero counts as unset and is left out of the options array.
		if (findQuery.getSkip () > 0) {

			document.put (
				"skip",
				findQuery.getSkip ());

		}

		if (findQuery.getLimit () > 0) {

			document.put (
				"limit",
				findQuery.getLimit ());

		}

		// allowDiskUse is added only when true, so a false setting leaves no key.
		if (findQuery.isAllowDiskUse ()) {

			document.put (
				"allowDiskUse",
				true);

		}

		if (findQuery.getCollation () != null) {

			document.put (
				"collation",
				FieldLookup.collationToDocument (
					findQuery.getCollation ()));

		}

		// A string hint is passed on as the index name, and a document hint is converted by
		// FieldLookup.toHint. Any other BSON type adds no hint.
		findQuery.getHint ().ifPresent (
			hint -> {

			if (hint instanceof BsonString) {

				BsonString string =
					(BsonString) hint;

				document.put (
					"hint",
					string.getValue ());

			} else if (hint instanceof BsonDocument) {

				BsonDocument hintDocument =
					(BsonDocument) hint;

				document.put (
					"hint",
					FieldLookup.toHint (
						hintDocument));

			}

		});

		return document;

	}

	private
	void writeAggregate (
			AggregateQuery aggregateQuery,
			String variable) {

		// Options are written before the pipeline here, but both variables exist before the
		// aggregate() line that uses them.
		writeAssignment (
			"options",
			buildAggregateOptions (aggregateQuery),
			FormatMode.NONE);

		newLine ();

		writeAssignment (
			"pipeline",
			aggregateQuery.getPipeline (),
			FormatMode.NONE);

		newLine ();

		write (
			String.format (
				"$%s = $collection->aggregate($pipeline, $options);",
				variable));

		newLine ();

	}

	private
	Document buildAggregateOptions (
			AggregateQuery aggregateQuery) {

		Document document =
			new Document ();

		AggregationOptions options =
			aggregateQuery.getOptions ();

		// Batch size is nested under a cursor sub-document, cursor => [batchSize => n], rather
		// than set at the top level.
		if (options.getBatchSize () != null) {

			document.put (
				"cursor",
				new Document (
					"batchSize",
					options.getBatchSize ()));

		}

		// Boolean.TRUE.equals treats a null allowDiskUse as false, which avoids an unboxing
		// failure.
		if (Boolean.TRUE.equals (
				options.getAllowDiskUse ())) {

			document.put (
				"allowDiskUse",
				true);

		}

		// maxTimeMS is written only when the limit, read in milliseconds, is positive; zero leaves
		// it out.
		if (options.getMaxTime (TimeUnit.MILLISECONDS) > 0) {

			document.put (
				"maxTimeMS",
				options.getMaxTime (
					TimeUnit.MILLISECONDS));

		}

		if (options.getBypassDocumentValidation () != null) {

			document.put (
				"bypassDocumentValidation",
				options.getBypassDocumentValidation ());

		}

		if (options.getCollation () != null) {

			document.put (
				"collation",
				convertCollation (
					options.getCollation ()));

		}

		// Same hint handling as for find; a null hint adds nothing.
		if (aggregateQuery.getHint () != null) {

			BsonValue hint =
				aggregateQuery.getHint ();

			if (hint instanceof BsonString) {

				BsonString string =
					(BsonString) hint;

				document.put (
					"hint",
					string.getValue ());

			} else if (hint instanceof BsonDocument) {

				BsonDocument hintDocument =
					(BsonDocument) hint;

				document.put (
					"hint",
					FieldLookup.toHint (
						hintDocument));

			}

		}

		return document;

	}

	private
	Document convertCollation (
			Collation collation) {

		return FieldLookup.collationToDocument (
			collation);

	}

	private
	void writeCursorLoop (
			String variable) {

		newLine ();

		// The loop header names $cursor, which both callers pass as the variable, and each result
		// is printed as one line of JSON.
		write (
			String.format (
				"foreach ($cursor as $document) ",
				variable));

		openBlock ();

		write (
			"echo json_encode($document) . \"\\n\";");

		closeBlock ();

		newLine ();

	}

	private
	void writeAssignment (
			String targetVar,
			Object value,
			FormatMode formatMode) {

		write (
			String.format (
				"$%s = ",
				targetVar));

		// Only non-empty maps and lists go through the serializers. Null, empty or other values
		// become an empty PHP array, so an empty filter gives $query = [];.
		if (value instanceof Map
				&& ! ((Map<?,?>) value).isEmpty ()) {

			writeValue (
				value,
				formatMode);

			writeLine (
				";");

		} else if (value instanceof List
				&& ! ((List<?>) value).isEmpty ()) {

			writeValue (
				value,
				formatMode);

			writeLine (
				";");


		} else {

			writeLine (
				"[];");

		}

	}

	// Utils

	private
	String quoteIdentifier (
			String identifier) {

		// Only letters and underscores pass bare; any digit or other character forces the brace
		// form, so db1 becomes {'db1'}.
		if (identifier.matches ("^[A-Za-z_]+$")) {

			return identifier;

		} else {

			return String.format (
				"{%s}",
				PhpTypeSerializers.phpQuote (
					identifier));

		}

	}

	// Blocks

	private
	void openBlock () {

		write (
			"{");

		// Indenting after the brace puts the block's lines one level deeper.
		indent ();

		newLine ();

	}

	private
	void closeBlock () {

		// Outdenting before the line break lets the closing brace line up with the line that
		// opened the block.
		outdent ();

		newLine ();

		write (
			"}");

	}

   // Build methods

   private
   String buildRequires () {

	   // Each collected class becomes a use line after the Composer autoload require; for example,
	   // MongoDB\BSON\Regex gives use MongoDB\BSON\Regex;.
	   return "require 'vendor/autoload.php';\n\n" +
			   joinMapped (
				   (Function<String, String>) requiredClass ->
						   String.format (
								  "use %s;",
								  requiredClass));
		}
}
