package t3.utils.tasks.export.collect;

import java.util.ArrayList;
import java.util.List;

import app.utils.document.Document2;

/**
 * Keeps the documents an export produces in memory (e.g. for a preview). Safe to fill on one
 * thread and read on another.
 */
public class ExportCollector {

    private final List<Document2> documents = new ArrayList<>();

    public synchronized void add(Document2 document) {
        documents.add(document);
    }

    public synchronized int size() {
        return documents.size();
    }

    public synchronized List<Document2> getDocuments() {
        // Returns a copy of the list, so a reader can iterate it while the export keeps adding.
        // The documents themselves are shared.
        return new ArrayList<>(documents);
    }
}
