/*
 * Runs MongoDB MapReduce jobs and checks their input for MapReduceService. mapReduce hands the job
 * to a task run through TaskRunner, together with an error handler. mapReducePreview rewrites the
 * options and the map function so that each emit records its source document, key and value, then
 * calls mapReduce with a PreviewCallback that reshapes the rows. buildMapReduceCommand turns an
 * options map into the mapReduce command document, and the validators return an error message or
 * null.
 */
package t3.utils.mapreduce;

import java.util.Collections;
import java.util.Map;
import java.util.function.Function;

import org.bson.Document;
import org.pmw.tinylog.Logger;

import app.utils.FieldLookup;
import t3.utils.codec.DocumentConverter;
import t3.utils.y.async.TaskRunner;
import t3.utils.codec.javascript.parser.FunctionInfo;
import t3.utils.codec.json.reader.JsonReader;
import t3.utils.mongo.ResultChecker;
import app.utils.connman.Connection2;
import t3.utils.connman.version.ServerVersion;
import t3.utils.jsoneditor.InvalidJsonException;

public class MapReduceOperation implements MapReduceService {

  /**
   * While this is true, the map, reduce and finalize validators return null at once without
   * parsing the code.
   */
  private static boolean skipScriptChecks = true;

  /**
   * Check if the collection is sharded. Runs collStats synchronously,
   * so only good in a synchronous method.
   */
  final boolean isSharded(Connection2 conn, String db, String collection) {
    Document cmd = new Document("collStats", collection);
    Document res = conn.getDatabase(db).runCommand(cmd);
    if (ResultChecker.isOk(res)) {
      // A missing 'sharded' field counts as not sharded; a failed command throws instead of
      // answering false.
      return res.containsKey("sharded") && res.getBoolean("sharded");
    } else {

      throw new IllegalStateException(
        "Cannot query collStats for checking sharded. Command result: " + FieldLookup.toJson(res));
    }
  }

  @Override
  public void mapReduce(Connection2 connection, String database, String collection, String mapFunction, String reduceFunction,
                        Map options, ErrorCallback callback) {
    // A null options map becomes an empty immutable map, so the task never receives null.
    Map opts = options != null ? options : Collections.emptyMap();

    // The task and the error handler both get this operation and callback, so results and failures
    // reach the same caller.
    TaskRunner.startInThread(
      new MapReduceTask(this, collection, mapFunction, reduceFunction, opts, connection, database, callback), null,
      new MapReduceErrorHandler(this, callback));
  }

  @Override
  public void mapReducePreview(Connection2 connection, String database, String collection, String mapFunction, Map options,
                               ErrorCallback callback, boolean expandKey) {
    // check that the server version is supported

    if (!connection.isVersionAtLeast(ServerVersion.ofMajorMinor(3, 2))) {
      // The second argument is true, and nothing runs; the options are left untouched for servers
      // below 3.2.
      callback.onError(new Exception("map() preview is not supported for MongoDB versions < 3.2."), true);
      return;
    }

    try {
      // Preview always uses inline output, so the caller's finalize, reduce and out are discarded.
      // The map is changed in place: a null or read-only map throws here and is reported through
      // callback.
      options.remove("finalize");
      options.remove("reduce");
      options.remove("out");

      options.put("outAction", OutputAction.INLINE);
      // This is injected before the map body. It saves the real emit and the current document,
      // then replaces emit so that each call emits a key holding _id, the whole source document,
      // key, value and a random uuid, with an empty value. The random uuid keeps the keys
      // distinct, so the reduce step never merges two emits into one row.
      String prefix = "var _____original_emit_MC_preview = emit;"
        + "var _____id_MC_preview = this._id;" + "var _____doc_MC_preview = this;"
        + "emit = function (key, value) {"
        + "_____original_emit_MC_preview({_id: _____id_MC_preview,"
        + "source_document:_____doc_MC_preview,key:key," + "value:value,"
        + "uuid:Math.random()}, {});" + "};\n";

      // The real emit is restored after the body; without this, the next document's prefix would
      // save the already replaced emit and wrap it again.
      String postfix = "\nemit = _____original_emit_MC_preview;";

      // wrap the function
      String previewMap = MapFunctionWrapper.wrapMapFunction(mapFunction, prefix, postfix);
      // disable reduce
      String emptyReduce = "function (key, values) { return {}; }";
      options.put("map", previewMap);
      // The reduce returns an empty object because preview data lives in the emitted keys, not in
      // the values.
      options.put("reduce", emptyReduce);

      // PreviewCallback turns each inline result row back into a readable document before callback
      // sees it.
      mapReduce(connection, database, collection, previewMap, emptyReduce, options, new PreviewCallback(this, callback, expandKey));
    } catch (Exception e) {
      Logger.error(e);
      // Any failure while rewriting options or wrapping the map ends the preview here, with
      // nothing submitted.
      callback.onError(e, true);
    }
  }

  @Override
  public String validateQuery(String json) {
    // Returns null when the text parses. Otherwise it returns the parser's message, or a fixed
    // text when that message is null; only InvalidJsonException is caught.
    try {
      JsonReader reader = new JsonReader();
      reader.parse(json, false);
      return null;
    } catch (InvalidJsonException ex) {
      String msg = ex.getMessage();
      return msg == null ? "Parsing error" : msg;
    }
  }

  @Override
  public String validateMapFunction(String code) {
    if (skipScriptChecks) {
      return null;
    }
    FunctionInfo tempFuncInfo = new FunctionInfo(code);

    if (!tempFuncInfo.isValid()) {
      return "Invalid map function: " + String.join(", ", tempFuncInfo.getErrors());
    }

    // The map reads its document through this, as the preview prefix does with this._id, so any
    // declared parameter is rejected.
    if (!tempFuncInfo.getParameters().isEmpty()) {
      return "map function should expect no arguments";
    }

    return null;
  }

  @Override
  public String validateReduceFunction(String code) {
    if (skipScriptChecks) {
      return null;
    }
    FunctionInfo tempFuncInfo = new FunctionInfo(code);
    if (!tempFuncInfo.isValid()) {
      return "Invalid reduce function: " + String.join(", ", tempFuncInfo.getErrors());
    }
    // Exactly two parameters are needed, as in function(key, values); one or three both fail.
    if (tempFuncInfo.getParameters().size() != 2) {
      return "reduce function should expect 2 arguments: 'key' & 'values'";
    }
    return null;
  }

  @Override
  public String validateFinalizeFunction(String code) {
    if (skipScriptChecks) {
      return null;
    }
    FunctionInfo tempFuncInfo = new FunctionInfo(code);
    if (!tempFuncInfo.isValid()) {
      return "Invalid finalize() function: " + String.join(", ", tempFuncInfo.getErrors());
    }
    // Same rule as reduce: finalize must declare exactly two parameters.
    if (tempFuncInfo.getParameters().size() != 2) {
      return "Invalid finalize() function: Should expect two arguments.";
    }
    return null;
  }

  /**
   * Builds the mapReduce command for namespace ns. outAction is required; for non-inline output,
   * out names the target collection, and db, sharded and nonAtomic extend the out document. query,
   * sort and scope are parsed from JSON text, finalize is passed as text, and limit must be
   * positive. Bad input throws IllegalArgumentException.
   */
  static Document buildMapReduceCommand(String ns, String map, String reduce, Map options) {
    // This parses options[key] as JSON text into a Document. It is only applied after containsKey,
    // since a missing key would fail on toString.
    Function<String, Document> f = (key) -> {
      try {
        String jsonString = options.get(key).toString();
        JsonReader reader = new JsonReader();
        return DocumentConverter.toDocument(reader.parse(jsonString, false));
      } catch (InvalidJsonException ex) {
        // Parse errors become IllegalArgumentException, so every bad option surfaces as the same
        // exception type.
        throw new IllegalArgumentException(ex.getMessage());
      }
    };

    Document cmd = new Document("mapReduce", ns);
    cmd.put("map", map);
    cmd.put("reduce", reduce);

    Document outDoc = new Document();
    OutputAction outAction = (OutputAction) options.get("outAction");
    if (outAction == null) {
      throw new IllegalArgumentException(
        "Output action must be specified: inline, merge, reduce, replace");
    }
    if (outAction == OutputAction.INLINE) {
      // Inline output gives out: {inline: 1}; any other action gives {<action text>: collection},
      // using the action's toString as the key.
      outDoc.put("inline", Integer.valueOf(1));
    } else {
      String outC = (String) options.get("out");
      if (outC == null || outC.isEmpty()) {
        throw new IllegalArgumentException("Output collection must be specified");
      }
      outDoc.put(outAction.toString(), outC);
      if (options.containsKey("db")) {
        outDoc.put("db", options.get("db").toString());
      }

      // sharded and nonAtomic are read only for merge and reduce; for replace they are ignored
      // even if present.
      if (outAction == OutputAction.MERGE || outAction == OutputAction.REDUCE) {
        Boolean bSharded = (Boolean) options.get("sharded");
        if (bSharded != null) {
          outDoc.put("sharded", bSharded);
        }

        Boolean bNonAtomic = (Boolean) options.get("nonAtomic");
        if (bNonAtomic != null) {
          outDoc.put("nonAtomic", bNonAtomic);
        }
      }
    }

    cmd.put("out", outDoc);

    if (options.containsKey("query")) {
      cmd.put("query", f.apply("query"));
    }
    if (options.containsKey("finalize")) {
      cmd.put("finalize", options.get("finalize").toString());
    }
    if (options.containsKey("sort")) {
      cmd.put("sort", f.apply("sort"));
    }
    if (options.containsKey("scope")) {
      cmd.put("scope", f.apply("scope"));
    }
    if (options.containsKey("limit")) {
      int limit;

      try {
        // An Integer value is used directly. Any other type falls back to Integer.decode on its
        // text, so "10", "0x0A" and "012" (octal) all give 10.
        limit = (int) options.get("limit");
      } catch (ClassCastException e) {
        try {
          limit = Integer.decode(options.get("limit").toString());
        } catch (NumberFormatException e3) {
          throw new IllegalArgumentException("Invalid 'limit' object");
        }
      }

      // The check comes after decoding: "-5" decodes fine and then fails here.
      if (limit <= 0) {
        throw new IllegalArgumentException("Limit must be positive");
      }
      cmd.put("limit", Integer.valueOf(limit));
    }

    return cmd;
  }

  @Override
  public String toScript(Map options, Map variables) {
    // A fresh builder with a new command parser is made on each call, so no state carries between
    // scripts.
    return new MapReduceScriptBuilder(new MapReduceCommandParser()).buildScript(options, variables);
  }

  @Override
  public Map parseOptions(String data) {
    return MapReduceCommandParser.parse(data);
  }
}
