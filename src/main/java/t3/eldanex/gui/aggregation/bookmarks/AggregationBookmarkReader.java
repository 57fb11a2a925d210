package t3.eldanex.gui.aggregation.bookmarks;

import java.util.List;

import org.bson.Document;

/**
 * Reads the pipeline text of a saved aggregation query (a JSON array of stages) and finds the
 * collection that the pipeline writes its results into ({@code $out} or {@code $merge}).
 */
public class AggregationBookmarkReader {

    private final String pipelineText;
    private String itemName;

    public AggregationBookmarkReader(String pipelineText) {
        this.pipelineText = pipelineText;
    }

    /**
     * Parses the pipeline.
     *
     * @return this reader, for the values read
     * @throws org.bson.json.JsonParseException when the text is no JSON array of stages
     */
    public AggregationBookmarkReader read() {
        // Document.parse takes a document, not an array, so the array is wrapped under the key "p"
        // and read back as the list of stages.
        List<Document> stages = Document.parse("{\"p\": " + pipelineText + "}").getList("p", Document.class);
        itemName = null;
        for (Document stage : stages) {
            // $out takes precedence over $merge in the same stage.
            Object out = stage.containsKey("$out") ? stage.get("$out") : stage.get("$merge");
            if (out instanceof Document) {
                Document target = (Document) out;
                // {"db": ..., "coll": ...} has no "into", so "coll" names the collection; $merge's
                // "into" may be a string or another such document.
                out = target.containsKey("into") ? target.get("into") : target.get("coll");
            }
            if (out instanceof Document) {
                out = ((Document) out).get("coll");
            }
            // Every writing stage overwrites the result, so the last one in the pipeline wins.
            if (out instanceof String) {
                itemName = (String) out;
            }
        }
        return this;
    }

    /**
     * @return The collection the pipeline writes into, {@code null} when it writes into none
     */
    public String getItemName() {
        return itemName;
    }
}
