package t3.eldanex.gui.aggregation.pipeline;

import java.util.List;

import org.bson.Document;

/**
 * Checks the text of an aggregation pipeline before it is saved: it must be a JSON array of stage
 * documents, each naming one stage operator (such as {@code {"$match": {...}}}).
 */
public class AggregationValidator {

    private final String text;

    public AggregationValidator(String text) {
        this.text = text;
    }

    /**
     * Throws, with a message naming the fault, when the text is not a valid pipeline.
     */
    public void validate() throws Exception {
        List<?> stages;
        try {
            // The array is wrapped under "p" because Document.parse reads a document, not a bare
            // array.
            stages = Document.parse("{\"p\": " + text + "}").get("p", List.class);
        } catch (RuntimeException e) {
            throw new IllegalArgumentException("The pipeline is not valid JSON: " + e.getMessage(), e);
        }
        if (stages == null) {
            throw new IllegalArgumentException("The pipeline must be an array of stages.");
        }
        // An empty array passes. Messages count stages from 1, so index 0 is reported as "Stage
        // 1".
        for (int i = 0; i < stages.size(); i++) {
            Object stage = stages.get(i);
            // A stage must have exactly one key, and that key must start with "$".
            if (!(stage instanceof Document) || ((Document) stage).size() != 1
                    || !((Document) stage).keySet().iterator().next().startsWith("$")) {
                throw new IllegalArgumentException("Stage " + (i + 1) + " must be a document with one stage operator, e.g. {\"$match\": {}}.");
            }
        }
    }
}
