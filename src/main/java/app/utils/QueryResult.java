package app.utils;

import java.time.Duration;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.Map;

import app.utils.docsview.DocumentsViewState;
import app.utils.document.Document2;

/**
 * The result of a query: the documents read, the query that read them, the page (skip and limit)
 * and how long it took, with named values describing where the documents came from (database,
 * collection ...).
 */
public class QueryResult {

    private final Object query;
    /**
     * Documents keep the order in which they were added.
     */
    private final LinkedList<Document2> documents = new LinkedList<>();
    /**
     * Values keep the order in which they were put.
     */
    private final Map<String, Object> values = new LinkedHashMap<>();
    private Duration duration = Duration.ZERO;
    private int skip;
    private int limit;
    private Object fieldSpecs;
    private DocumentsViewState viewState;

    public QueryResult() {
        this(null);
    }

    public QueryResult(Object query) {
        this.query = query;
    }

    public void addDocument(Document2 document) {
        documents.add(document);
    }

    /**
     * Holds the model's root as the one document of the result; an array is held under a document
     * named as the array.
     */
    public void setModel(app.utils.document.DocumentModel model) {
        // Any earlier documents are dropped. A model with a null root leaves the result empty.
        documents.clear();
        app.utils.document.DocumentNode root = model.getRoot();
        if (root instanceof Document2) {
            documents.add((Document2) root);
        } else if (root != null) {
            // A root that is not a document, such as an array, is wrapped in a holder named as the
            // root, so the list holds only documents.
            Document2 holder = new Document2(root.getName(), root.getName());
            holder.addField(root);
            documents.add(holder);
        }
    }

    /**
     * The documents, in the order read; the list can be changed.
     */
    public LinkedList<Document2> getDocumentList() {
        // Both getters return the same live list, so a change made through one shows in the other.
        return documents;
    }

    public LinkedList<Document2> getDocuments() {
        return documents;
    }

    /**
     * The page of documents this result holds.
     */
    public QueryResult getPage() {
        // Returns this result itself, not a copy.
        return this;
    }

    public Duration getDuration() {
        return duration;
    }

    public void setDuration(Duration duration) {
        this.duration = duration;
    }

    public void setSkip(int skip) {
        this.skip = skip;
    }

    public void setLimit(int limit) {
        this.limit = limit;
    }

    public void setFieldSpecs(Object fieldSpecs) {
        this.fieldSpecs = fieldSpecs;
    }

    public void put(String name, Object value) {
        values.put(name, value);
    }

    public void setValue(String name, Object value) {
        put(name, value);
    }

    public String getDatabase() {
        // Null when no database was put. A value under "database" that is not a String throws
        // ClassCastException.
        return (String) values.get("database");
    }

    public String getCollection() {
        Object collection = values.get("collection");
        // "collection" wins, and "collectionOrView" is used only when it is absent. Both must hold
        // Strings or the cast throws.
        return (String) (collection != null ? collection : values.get("collectionOrView"));
    }

    public void setViewState(DocumentsViewState viewState) {
        this.viewState = viewState;
    }

    public void setState(DocumentsViewState viewState) {
        setViewState(viewState);
    }
}
