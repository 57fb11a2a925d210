package t3.utils.codec.command;

import java.util.ArrayList;
import java.util.List;

import org.bson.Document;

/**
 * An aggregate command: the collection from "aggregate" and the stages from "pipeline"; the
 * options stay in the command document.
 */
public class AggregateCommandInfo extends QueryCommand {

    public AggregateCommandInfo(String databaseName, Document command) {
        // QueryCommand.parse only builds this when "aggregate" holds a string.
        super(databaseName, command.getString("aggregate"), command);
    }

    /** The pipeline's stages in order; entries that are no documents are left out. */
    public List<Document> getPipeline() {
        // A missing or non-list pipeline gives an empty list. A new list is built on every call.
        List<Document> stages = new ArrayList<>();
        Object pipeline = getCommandObject().get("pipeline");
        if (pipeline instanceof List) {
            for (Object stage : (List<?>) pipeline) {
                if (stage instanceof Document) {
                    stages.add((Document) stage);
                }
            }
        }
        return stages;
    }
}
