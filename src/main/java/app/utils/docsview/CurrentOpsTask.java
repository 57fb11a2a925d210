package app.utils.docsview;

import com.mongodb.MongoCommandException;

import java.util.List;
import java.util.regex.Pattern;

import org.bson.Document;

import app.utils.OpsFilter;
import app.utils.QueryResult;
import app.utils.connman.Connection2;
import t3.utils.codec.DocumentConverter;
import t3.utils.y.async.AbstractTask;

/**
 * Reads the operations running on the server (the currentOp command), optionally only those of one
 * database, into the result. messages[0] gets a note when none is running.
 */
class CurrentOpsTask extends AbstractTask {

    final DocsViewControllerMongo owner;
    final Connection2 connection;
    final OpsFilter filter;
    final boolean includeAll;
    final String databaseName;
    final String[] messages;
    final QueryResult result;
    final DocumentsViewState state;

    CurrentOpsTask(DocsViewControllerMongo owner, Connection2 connection, OpsFilter filter, boolean includeAll,
                   String databaseName, String[] messages, QueryResult result, DocumentsViewState state) {
        this.owner = owner;
        this.connection = connection;
        this.filter = filter;
        this.includeAll = includeAll;
        this.databaseName = databaseName;
        this.messages = messages;
        this.result = result;
        this.state = state;
    }

    @Override
    public void execute() {
        // $all follows includeAll. When true, the server also lists idle connections and system
        // operations.
        Document command = new Document("currentOp", 1).append("$all", includeAll);
        if (filter != null) {
            // The filter's keys are merged in with putAll, so a key named currentOp or $all would
            // replace the one set above.
            command.putAll(filter.toDocument());
        }
        if (databaseName != null && !databaseName.isEmpty()) {
            // Namespaces read "database.collection". The anchored, quoted prefix ending in a dot
            // matches only this database: "test" gives ^\Qtest\E\. and excludes "test2".
            command.append("ns", Pattern.compile("^" + Pattern.quote(databaseName) + "\\."));
        }
        Document reply;
        try {
            // currentOp runs against admin, whatever database is being filtered.
            reply = connection.getDatabase("admin").runCommand(command);
        } catch (MongoCommandException e) {
            // Only command errors get the owner's message; other exceptions pass through as they
            // are.
            throw new DocsViewException(owner.currentOpsErrorMessage(e.getErrorMessage()), e);
        }
        List ops = reply.getList("inprog", Document.class);
        // Nothing running is not an error: a note goes into messages[0] and progress is not set.
        if (ops == null || ops.isEmpty()) {
            messages[0] = "No operations are currently running.";
            return;
        }
        for (Object op : ops) {
            // Each operation is added in strict form.
            result.addDocument(DocumentConverter.toStrictObject((Document) op));
        }
        progress = ops.size();
    }
}
