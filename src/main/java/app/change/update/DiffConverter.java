/*
 * Builds change entries from a comparison of two document versions taken from the context's update
 * params, rather than from an update operator. convert compares the pair and, if they differ,
 * walks the first document's fields for source-only fields, recorded as removals, and the second
 * document's fields for target-only fields, recorded as additions. Any other non-identical field
 * on the second document is diffed at nested level and turned into entries by buildDiffEntry. All
 * entries go into one batch keyed on the first document and carry its _id.
 */
package app.change.update;

import java.time.LocalDateTime;
import java.util.ArrayList;
import java.util.List;
import java.util.Optional;

import org.bson.Document;

import app.capture.CaptureContext;
import app.capture.CaptureId;
import app.capture.FieldPair;
import app.compare.DiffEntry;
import app.compare.DocumentDiffer;
import app.restore.key.DocumentKey;
import app.sync.model.mongo.ChangeEntry;
import app.sync.model.mongo.UpdateBatch;
import app.utils.FieldLookup;
import t3.utils.codec.DocumentConverter;
import app.utils.document.DiffType;
import app.utils.document.DocumentField;
import app.utils.document.Document2;

/**
 * This is not a real update operation but rather a diff between two documents.
 */
public class DiffConverter extends UpdateConverter {

    public DiffConverter(CaptureContext updateContext) {
        super(updateContext);
    }

    @Override
    public List<UpdateBatch> convert(List<Document> ids) {
        Document updateDocument = updateContext.getUpdateDocument().orElseThrow(() -> new RuntimeException("Missing Update document"));

        // A missing field pair throws at once, before any comparison.
        FieldPair fieldPair = updateContext.getUpdateParams().orElseThrow(() -> new RuntimeException("Missing Update params"));
        CaptureId captureId = updateContext.getId();
        LocalDateTime time = updateContext.getTime();


        List<UpdateBatch> updates = new ArrayList<>();
        Document2 a_doc = fieldPair.getFirst();
        Document2 b_doc = fieldPair.getSecond();

        DocumentDiffer differ = new DocumentDiffer(true);
        // When the pair compares equal, convert returns an empty list and no batch at all, so one
        // capture can yield zero batches.
        boolean different = differ.compare(a_doc,b_doc);

        //continue only if the documents differ

        if(!different) return updates;


        // Values are read from these BSON copies; the Document2 fields only supply names, paths
        // and diff types.
        org.bson.Document aBson = DocumentConverter.toDocument(a_doc);
        org.bson.Document bBson = DocumentConverter.toDocument(b_doc);

        List<ChangeEntry> changeEntries = new ArrayList<>();

        //Add source only fields
        for(DocumentField subDocumentField: a_doc.getFields()) {
            // Lookup uses the field's name here, and its path in buildDiffEntry. A flagged field
            // not found in the BSON throws, which aborts the whole conversion rather than skipping
            // the field.
            if(subDocumentField.getDiffType()== DiffType.SOURCE_ONLY_SOURCE_SIDE) {
                Object sourceValueMaybe = FieldLookup.find(aBson, subDocumentField.getName(), false)
                        .orElseThrow(() -> new RuntimeException("Field wasn't found in bson: " + subDocumentField.getName()));
                // The old value is a one-key document, e.g. a source-only field "x" holding 5
                // becomes {"x": 5}, with no new value.
                org.bson.Document oldValue = new org.bson.Document(subDocumentField.getName(),sourceValueMaybe);
                Object documentId = aBson.get("_id");
                changeEntries.add(new ChangeEntry(documentId,
                        Optional.of(oldValue),
                        Optional.empty()));
            }
        }

        //Add target only fields
        for(DocumentField subDocumentField: b_doc.getFields()) {
            if(subDocumentField.getDiffType()== DiffType.TARGET_ONLY_TARGET_SIDE) {
                Object targetValueMaybe = FieldLookup.find(bBson, subDocumentField.getName(), false)
                        .orElseThrow(() -> new RuntimeException("Field wasn't found in bson: " + subDocumentField.getName()));
                org.bson.Document newValue = new org.bson.Document(subDocumentField.getName(),targetValueMaybe);
                // The _id comes from the first document here as well, so every entry in the batch
                // carries the same id.
                Object documentId = aBson.get("_id");
                changeEntries.add(new ChangeEntry(documentId,
                        Optional.empty(),
                        Optional.of(newValue)));
            }
            else if (subDocumentField.getDiffType()!= DiffType.IDENTICAL) {

                DocumentDiffer subDiffer = new DocumentDiffer(true);
                // Each nested difference becomes its own entry, so one changed field can yield
                // several entries.
                List<DiffEntry> diffEntries = subDiffer.diff(subDocumentField.getNestedFields(),subDocumentField);
                //different at subtree level -> add changes at subtree level
                for(DiffEntry diffEntry: diffEntries) {
                    ChangeEntry changeEntry = buildDiffEntry(aBson, bBson, diffEntry);
                    changeEntries.add(changeEntry);
                }
            }
        }

        // The batch key is derived from the first document, matching the _id used in the entries.
        DocumentKey documentKey = DocumentKey.fromDocument(aBson);
        updates.add(new UpdateBatch(documentKey, captureId, time, changeEntries));
        return updates;
    }

    /**
     * Maps one diff entry to a change entry by which sides are present: both sides give old and
     * new values, the source alone gives an old value, and otherwise the target alone gives a new
     * value. Keys are full dotted paths, e.g. path "a.b" holding 1 and 2 gives {"a.b": 1} and
     * {"a.b": 2}, not nested documents.
     */
    private ChangeEntry buildDiffEntry(org.bson.Document aBson, org.bson.Document bBson, DiffEntry diffEntry) {
        //different values - add changes
        Optional<DocumentField> aPresent = diffEntry.getSource();
        Optional<DocumentField> bPresent = diffEntry.getTarget();

        ChangeEntry changeEntry=null;
        if(aPresent.isPresent() && bPresent.isPresent()) {
            DocumentField bleaf = bPresent.get();
            DocumentField aleaf = aPresent.get();


            // Each side is read from its own BSON copy, so the old value comes from the first
            // document and the new one from the second.
            Object sourceValueMaybe = FieldLookup.find(aBson, aleaf.getPath(), false)
                    .orElseThrow(() -> new RuntimeException("Field wasn't found in bson: " + aleaf.getPath()));
            Object targetValueMaybe = FieldLookup.find(bBson, bleaf.getPath(), false)
                    .orElseThrow(() -> new RuntimeException("Field wasn't found in bson: " + bleaf.getPath()));

            org.bson.Document oldValue = new org.bson.Document(aleaf.getPath(),sourceValueMaybe);
            org.bson.Document newValue = new org.bson.Document(bleaf.getPath(),targetValueMaybe);
            Object documentId = aBson.get("_id");


            changeEntry = new ChangeEntry(documentId,
                    Optional.of(oldValue),
                    Optional.of(newValue));
        }
        else if (aPresent.isPresent()){
            DocumentField aleaf = aPresent.get();
            Object sourceValueMaybe = FieldLookup.find(aBson, aleaf.getPath(), false)
                    .orElseThrow(() -> new RuntimeException("Field wasn't found in bson: " + aleaf.getPath()));
            org.bson.Document oldValue = new org.bson.Document(aleaf.getPath(),sourceValueMaybe);
            Object documentId = aBson.get("_id");
            changeEntry = new ChangeEntry(documentId,
                    Optional.of(oldValue),
                    Optional.empty());
        } else {
            //only b side is present
            DocumentField bleaf = bPresent.get();
            // Reached when the source side is absent; if the target is absent too, Optional.get
            // throws NoSuchElementException.
            Object targetValueMaybe = FieldLookup.find(bBson, bleaf.getPath(), false)
                    .orElseThrow(() -> new RuntimeException("Field wasn't found in bson: " + bleaf.getPath()));
            org.bson.Document newValue = new org.bson.Document(bleaf.getPath(),targetValueMaybe);
            Object documentId = aBson.get("_id");


            changeEntry = new ChangeEntry(documentId,
                    Optional.empty(),
                    Optional.of(newValue));
        }


        return changeEntry;
    }
}
