/*
 * Implements the function store on MongoDB's system.js collection, where each document keeps a
 * function's name in _id and its JavaScript under value. Most public operations wrap their
 * handlers in a callback object and hand a task plus that callback to TaskRunner. The tasks call
 * back into this store for the collection and for reading sources. storeFunction is the
 * synchronous path: it validates the source with the shell grammar parser before any write and
 * then inserts or upserts the document.
 */
package t3.utils.functions;

import com.mongodb.ErrorCategory;
import com.mongodb.MongoCommandException;
import com.mongodb.MongoWriteException;
import com.mongodb.client.MongoCollection;
import com.mongodb.client.model.UpdateOptions;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.function.BiConsumer;
import java.util.function.BooleanSupplier;
import java.util.function.Consumer;

import org.antlr.v4.runtime.tree.ParseTreeWalker;
import org.bson.Document;
import org.bson.types.Code;
import org.pmw.tinylog.Logger;

import org.antlr.v4.runtime.CommonTokenStream;
import t3.utils.shell.grammar.generated.ShellGrammarParser;
import t3.utils.shell.grammar.generated.ShellGrammarParser.FunctionExpressionProgramContext;
import t3.utils.shell.grammar.generated.ShellGrammarParser.FunctionProgramContext;
import t3.utils.shell.grammar.generated.ShellLexer;

import t3.utils.common.tasks.CompletionCallback;
import t3.utils.common.tasks.ListCallback;
import t3.utils.common.tasks.ResultCallback;
import t3.utils.mongo.tasks.TaskRunner;
import app.utils.connman.Connection2;

public class MongoFunctionStore implements FunctionStore {
	/**
	 * Field that holds the function body, written as a BSON Code value.
	 */
	protected static final String VALUE_FIELD = "value";
	public static final int MAX_REPORTED_ERRORS = 3;

	/**
	 * Runs collectErrors with allowErrors false first and runs it again with true only when that
	 * pass produced messages. Example: two messages from the first pass and one from the second
	 * returns the second list; on a tie the first list is kept.
	 */
	protected List checkSyntax(String source) {
		// on errors, check again in the other mode and keep the shorter list
		List<String> simpleCheck = collectErrors(source, false);
		if (!simpleCheck.isEmpty()) {
			List<String> exhaustiveCheck = collectErrors(source, true);
			if (simpleCheck.size() > exhaustiveCheck.size()) {
				return exhaustiveCheck;
			}
		}
		return simpleCheck;
	}

	/**
	 * Produces the messages for one parse of the source: a leading "Invalid javascript code" entry
	 * followed by details, or an empty list when the parse is clean. allowErrors is handed to the
	 * lexer's ignoreErrors setting.
	 */
	protected List collectErrors(String source, boolean allowErrors) {
		List<String> errorCodes = new ArrayList<>();
		ShellLexer codePointCollector = new ShellLexer(source);
		CommonTokenStream tokens = new CommonTokenStream(codePointCollector.ignoreErrors(allowErrors).build());
		ShellGrammarParser parser = new ShellGrammarParser(tokens);
		FunctionProgramContext pc = parser.functionProgram();
		// Only a function-expression program is walked for error nodes; any other top-level form
		// gets the generic example message.
		if (pc instanceof FunctionExpressionProgramContext) {
			Set<String> errorLines = new HashSet<String>();
			ParseTreeWalker.DEFAULT.walk(new ErrorLineCollector(MongoFunctionStore.this, errorLines), pc);
			if (!errorLines.isEmpty()) {
				int maxSize = Math.min(MAX_REPORTED_ERRORS, errorLines.size());
				List<String> subList = new ArrayList<>(errorLines).subList(0, maxSize);
				Collections.sort(subList);
				errorCodes.add("Errors detected at line(s): " + String.join(", ", subList) + (subList.size() >= MAX_REPORTED_ERRORS ? "..." : ""));
			}
		} else {
			errorCodes.add("Not a valid function expression. e.g. function (x, y) { return x+y; }");
		}
		// The header is also prepended when the parser counted syntax errors but no detail was
		// gathered; such a parse yields the one-element list ["Invalid javascript code"].
		if(parser.getNumberOfSyntaxErrors()>0 || !errorCodes.isEmpty()) {
			errorCodes.add(0, "Invalid javascript code");
		}
		return errorCodes;
	}

	final MongoCollection getFunctionsCollection(Connection2 connection, String databaseName) {
		return connection.getDatabase(databaseName).getCollection(getCollectionName());
	}

	@Override
	public String getCollectionName() {
		// system.js is MongoDB's collection for server-side stored JavaScript functions.
		return "system.js";
	}

	@Override
	public void loadFunction(Connection2 connection, String dbName, String name, Consumer<String> resultHandler, Consumer<Throwable> errorHandler) {
		ResultCallback callback = new ResultCallback(resultHandler, errorHandler);
		TaskRunner.run(new FetchFunctionTask(this, connection, dbName, name, callback), null, callback);
	}

	@Override
	public void findFunctions(Connection2 connection,
			String dbName, List functionNames, Consumer<Map<String, String>> resultHandler, Consumer<Throwable> errorHandler) {
		ResultCallback callback = new ResultCallback(resultHandler, errorHandler);
		TaskRunner.run(new FetchFunctionsTask(this, connection, dbName, functionNames, callback), null, callback);
	}

	/**
	 * Returns the raw JavaScript of a Code value, or the toString form of any other value type.
	 */
	final String getFunctionSource( Document doc) {
		Object value = doc.get(VALUE_FIELD);
		Logger.debug("Object type is: {0}", value.getClass());
		if (value instanceof Code) {
			return ((Code) value).getCode();
		} else {
			return value.toString();
		}
	}

	@Override
	public void deleteFunctions(Connection2 connection,
			String dbName, List ids, Runnable resultHandler, Consumer<Throwable> errorHandler) {

		CompletionCallback callback = new CompletionCallback(resultHandler, errorHandler);
		TaskRunner.run(new DeleteFunctionsTask(this, connection, dbName, ids, callback), null, callback);
	}

	@Override
	public void listFunctions(Connection2 connection, String dbName,
			BiConsumer<List<String>, List<String>> resultHandler, Consumer<Throwable> errorHandler) {
		ListCallback callback = new ListCallback(resultHandler, errorHandler);
		TaskRunner.run(new ListFunctionNames(this, connection, dbName, callback), null, callback);
	}

	@Override
	public void hasFunction(Connection2 connection, String dbName,
			String id, Consumer<Boolean> resultHandler, Consumer<Throwable> errorHandler) {
		ResultCallback callback = new ResultCallback(resultHandler, errorHandler);
		TaskRunner.run(new FunctionExistsTask(this, connection, dbName, id, callback), null, callback);
	}

	@Override
	public void saveFunction(Connection2 connection, String dbName,
			String id, String source, BooleanSupplier onExistingDocument, Consumer<Boolean> resultHandler,
			Consumer<Throwable> errorHandler) {
		ResultCallback callback = new ResultCallback(resultHandler, errorHandler);
		TaskRunner.run(new CopyFunction(this, connection, dbName, id, source, onExistingDocument, callback), null, callback);
	}

	@Override
	public boolean storeFunction(Connection2 connection, String dbName,
			String id, String source, BooleanSupplier onExistingDocument) {
		// A null name is rejected before any parsing or database access.
		if(id==null) {
			throw new IllegalArgumentException("Function name cannot be null");
		}
		Code codeForServer = new Code(source);

		// Validation runs before any write, so source that fails it never reaches the collection;
		// the messages are joined with blank lines to form the exception text.
		List errors = checkSyntax(source);
		if (!errors.isEmpty()) {
			throw new IllegalArgumentException(String.join("\n\n", errors));
		}
		MongoCollection collection = getFunctionsCollection(connection, dbName);
		UpdateOptions uo = new UpdateOptions().upsert(true);
		Document filter = new Document("_id", id);
		Document update = new Document("$set", new Document( VALUE_FIELD, (codeForServer)));
		// Without a supplier the upsert writes unconditionally, creating the document or
		// overwriting its value.
		if(onExistingDocument==null) {
			collection.updateOne(filter, update , uo);
			return true;
		}

		// With a supplier an insert is tried first, so the supplier is consulted only when the
		// name is already taken.
		try {
			Document entry = new Document("_id", id).append(VALUE_FIELD, codeForServer);
			collection.insertOne(entry);
			return true;
		} catch (MongoWriteException e) {
			// A duplicate _id means the function exists, and the supplier decides whether to
			// overwrite it; declining returns false, and any other write error is logged and also
			// returns false.
			if (ErrorCategory.DUPLICATE_KEY.equals(e.getError().getCategory())) {
				boolean okToUpdate = onExistingDocument.getAsBoolean();
				if (okToUpdate) {
					collection.updateOne(filter, update , uo);
					return true;
				}
			} else {
				Logger.error(e, "Write Exception occurred save function");
			}
			return false;
		} catch (MongoCommandException e) {
			Logger.error(e, "Command Exception occurred save function");
			throw e;
		}
	}

	@Override
	public void createFunction(Connection2 connection, String dbName, String id, String source, BooleanSupplier confirmator,
			Consumer<Boolean> resultHandler, Consumer<Throwable> errorHandler) {
		final ResultCallback callback = new ResultCallback(resultHandler, errorHandler);
		TaskRunner.run(new RenameFunction(this, connection, dbName, id, source, confirmator, callback), null, callback);
	}

}
