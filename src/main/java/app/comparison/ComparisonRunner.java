package app.comparison;

import com.mongodb.client.MongoCollection;

import org.bson.Document;
import org.pmw.tinylog.Logger;

import app.compare.DocumentDiffer;
import app.utils.connman.Connection2;
import t3.export.dialog.listeners.ComparedDocument;
import t3.export.dialog.listeners.DocPair;
import app.diff.model.ComparisonContext;
import app.utils.document.DiffType;
import app.utils.document.Document2;
import app.utils.ValueFormatter;
import t3.utils.codec.DocumentConverter;
import t3.utils.codec.json.reader.JsonReader;
import t3.utils.jsoneditor.InvalidJsonException;

/**
 * Handles the core comparison logic between source and target documents.
 * This class is responsible for:
 * - Loading documents from MongoDB
 * - Comparing document pairs
 */
public class ComparisonRunner {
    
    private final ComparisonConfig config;
    private final ValueFormatter idCodec;

    public ComparisonRunner(ComparisonConfig config) {
        this.config = config;
        this.idCodec = new ValueFormatter();
    }

    //----------------------------------------------------------------------
    // Public API
    //----------------------------------------------------------------------
    
    /**
     * Fetches a pair of documents from MongoDB (no diff computation).
     * 
     * @param context The comparison context with source and target IDs and collection configs
     * @param sourceConn Source MongoDB connection
     * @param targetConn Target MongoDB connection
     * @return ComparedDocument with both source and target documents
     */
    public ComparedDocument fetchPair(ComparisonContext context, Connection2 sourceConn, Connection2 targetConn) {
        // A missing document loads as null; a failed read throws, so it is not taken for a
        // one-sided pair.
        Document sourceDoc = loadDocument(context.getSourceValue(), 
                context.getSourceNode(), 
                sourceConn);
        Document targetDoc = loadDocument(context.getTargetValue(), 
                context.getTargetNode(), 
                targetConn);
        return new ComparedDocument(sourceDoc, targetDoc);
    }
    
    /**
     * Diffs a previously-fetched document pair. No MongoDB access.
     * 
     * @param pair The fetched document pair
     * @param context The comparison context to update status
     * @param filter The field filter
     * @return The diffed DocPair, or null if the pair is neither matched nor one-sided
     */
    public DocPair compare(ComparedDocument pair, ComparisonContext context, FieldFilterList filter) {
        DocPair docPair = null;
        
        // Matched pairs take the status from the source side's diff type; a pair that is neither
        // matched nor one-sided leaves the status unchanged and returns null.
        if (pair.isMatched()) {
            docPair = compareLoaded(context.getSourceValue(), context.getTargetValue(), pair, filter);
            
            // Update status based on diff result
            if (docPair.getSource() == null) {
                context.setKind(DiffType.DIFFERING);
            } else if (docPair.getSource().getDiffType() == DiffType.IDENTICAL) {
                context.setKind(DiffType.IDENTICAL);
            } else {
                context.setKind(DiffType.DIFFERING);
            }
        } else if (pair.isSourceOnly()) {
            docPair = buildOneSided(context.getSourceValue(), pair.getSourceDocument(),
                    DiffType.SOURCE_ONLY_SOURCE_SIDE, DiffType.SOURCE_ONLY_TARGET_SIDE,
                    "No target document matched");
            context.setKind(DiffType.SOURCE_ONLY);
        } else if (pair.isTargetOnly()) {
            docPair = buildOneSided(context.getTargetValue(), pair.getTargetDocument(),
                    DiffType.TARGET_ONLY_TARGET_SIDE, DiffType.TARGET_ONLY_SOURCE_SIDE,
                    "No source document matched");
            context.setKind(DiffType.TARGET_ONLY);
        }
        
        // Compute and store counts
        if (docPair != null) {
            // Counts are computed only after the diff or one-sided marking has set every diff type
            // they depend on.
            docPair.updateCounts();
            docPair.refresh();
        }
        
        return docPair;
    }
    
    /**
     * Compares a document pair that has both source and target.
     * The two sides are linked to each other before they are diffed.
     * 
     * @param sourceId The source document's ID
     * @param targetId The target document's ID
     * @param pair The ComparedDocument containing both source and target documents
     * @param filter The field filter defining which fields to compare
     * @return DocPair with both sides populated
     */
    private DocPair compareLoaded(Object sourceId, Object targetId, ComparedDocument pair, FieldFilterList filter) {
        // Convert both sides to Document2
        Document2 sourceDoc = buildDocument(sourceId, pair.getSourceDocument());
        Document2 targetDoc = buildDocument(targetId, pair.getTargetDocument());
        
        // Link the two sides to each other
        sourceDoc.linkTo(targetDoc);
        targetDoc.linkTo(sourceDoc);
        
        // Compare
        DocumentDiffer differ = new DocumentDiffer(config);
        differ.compareWith(sourceDoc, targetDoc, filter);
        
        return new DocPair(sourceDoc, targetDoc);
    }
    
    //----------------------------------------------------------------------
    // Document loading
    //----------------------------------------------------------------------
    
    /**
     * Loads a document from MongoDB.
     * 
     * @param id The document's ID
     * @param collConfig Collection configuration
     * @param conn MongoDB connection
     * @return The loaded Document, or null if not found
     */
    public Document loadDocument(Object id,
                                 CollectionConfig collConfig,
                                 Connection2 conn) {
        Document queryDocument;

        try {
            // The collection filter is parsed fresh on every load, so a filter that cannot be
            // parsed makes every load of that collection return null.
            queryDocument = DocumentConverter.toDocument(new JsonReader().parse(collConfig.getFilterQuery(), false));
        }
        catch (InvalidJsonException e) {
            Logger.warn(e, "Unable to parse filter query '" + collConfig.getFilterQuery());
            return null;
        }

        // The "_id" condition is put in after parsing, so it replaces any "_id" condition in the
        // configured filter; the document must also match the rest of the filter.
        queryDocument.put("_id", id);

        MongoCollection<Document> mongoColl;

        try {
            mongoColl = conn.getDatabase(collConfig.getDatabaseName())
                    .getCollection(collConfig.getCollectionName());
            // Returns at most one document; if none matches the id and filter, first() gives null.
            return mongoColl.find(queryDocument).first();
        }
        catch (Exception e) {
            Logger.warn(e, "Unable to read document from db:\n" + collConfig.getFilterQuery());
            throw e;
        }
    }
    
    private Document2 buildDocument(Object id, Document doc) {
        Document2 result;

        if (doc == null) {
            // A missing document becomes a placeholder labelled with the id, so a matched pair
            // with a null side still produces a DocPair.
            result = new Document2("'" + id + "' not present", "_id");
        } else {
            result = DocumentConverter.toStrictObject(doc);
            // The key is the encoded id, so both sides of a pair share the same key when their ids
            // are equal.
            result.setKey(idCodec.formatValue(id));
        }

        return result;
    }

    /**
     * Builds a one-sided DocPair (document exists on one side only).
     *
     * @param id     The document's ID value for encoding as key
     * @param doc    The document that exists (may be null for placeholder)
     * @param mySide The DiffType to mark the side with the actual document
     * @param theirSide The DiffType to mark the missing counterpart
     * @param message Message for the missing counterpart's placeholder
     * @return DocPair with appropriate sides populated
     */
    private DocPair buildOneSided(Object id, Document doc,
                                   DiffType mySide, DiffType theirSide,
                                   String message) {
        Document2 presentDoc = buildDocument(id, doc);
        presentDoc.setDiffType(mySide);

        Document2 placeholder = new Document2(message, "_id");
        placeholder.setDiffType(theirSide);

        presentDoc.linkTo(placeholder);
        placeholder.linkTo(presentDoc);

        // Place in correct list position
        if (DiffType.SOURCE_ONLY_SOURCE_SIDE.equals(mySide)) {
            return new DocPair(presentDoc, placeholder);
        } else {
            return new DocPair(placeholder, presentDoc);
        }
    }    
}
