package app.utils.docsview;

import com.mongodb.client.MongoCursor;

import org.bson.Document;
import org.bson.json.JsonMode;
import org.bson.json.JsonWriterSettings;

import app.utils.ClipboardUtils;
import app.utils.connman.Connection2;
import t3.utils.jsoneditor.JsonDocumentParser;
import t3.utils.y.async.AbstractTask;

/**
 * Copies the documents that a filter matches to the clipboard, as shell JSON one per line.
 */
class ClipboardCopyTask extends AbstractTask {

    private static final JsonWriterSettings SHELL = JsonWriterSettings.builder().outputMode(JsonMode.SHELL).build();

    final DocsViewControllerMongo owner;
    final Connection2 connection;
    final String databaseName;
    final String collectionName;
    final String filter;
    final DocumentViewer view;

    ClipboardCopyTask(DocsViewControllerMongo owner, Connection2 connection, String databaseName, String collectionName,
                   String filter, DocumentViewer view) {
        this.owner = owner;
        this.connection = connection;
        this.databaseName = databaseName;
        this.collectionName = collectionName;
        this.filter = filter;
        this.view = view;
    }

    @Override
    public void execute() {
        Document query;
        try {
            query = filter == null || filter.isBlank() ? new Document() : JsonDocumentParser.parse(filter);
        } catch (Exception e) {
            throw new DocsViewException("Invalid filter: " + e.getMessage(), e);
        }
        StringBuilder text = new StringBuilder();
        long count = 0;
        try (MongoCursor cursor = owner.getCollection(connection, databaseName, collectionName).find(query).iterator()) {
            while (cursor.hasNext()) {
                if (count > 0) {
                    text.append('\n');
                }
                text.append(((Document) cursor.next()).toJson(SHELL));
                count++;
            }
        }
        progress = count;
        String copied = text.toString();
        view.asyncExecOnUiThread(() -> ClipboardUtils.copyText(copied));
    }
}
