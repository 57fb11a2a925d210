/*
 * Collects the documents an operation produced, grouped by the collection they belong to, with
 * collections and documents kept in the order they were added.
 */
package t3.eldanex.gui.operations;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;

import t3.eldanex.gui.schema.CollectionInfo;
import app.utils.document.Document2;

public class OperationOutputs {
    LinkedHashMap<CollectionInfo, List<Document2>> outputsByCollection = new LinkedHashMap<>();

    /**
     * Collections are matched through CollectionInfo's equals and hashCode; the first document for
     * a collection creates its list.
     */
    public void add2(CollectionInfo collectionInfo, Document2 output) {
        if (outputsByCollection.containsKey(collectionInfo)) {
            outputsByCollection.get(collectionInfo).add(output);
        } else {
            List<Document2> outputs = new ArrayList<>();
            outputs.add(output);
            outputsByCollection.put(collectionInfo, outputs);
        }
    }

    /**
     * Returns the live map, not a copy.
     */
    public LinkedHashMap<CollectionInfo, List<Document2>> getOutputs() {
        return outputsByCollection;
    }
}
