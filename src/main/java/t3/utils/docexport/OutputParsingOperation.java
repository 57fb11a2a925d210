package t3.utils.docexport;

import java.util.Map;

import org.pmw.tinylog.Logger;

import app.tool.CommandBuilder;
import app.tool.MongoDumpExecutable;
import app.tool.StatusReporter;
import app.utils.docsview.OperationLogger;

/**
 * Process operation that passes each output line of the tool to the output parser,
 * with one progress step per child operation.
 */
public class OutputParsingOperation extends AbstractProcessOperation {

    public OutputParsingOperation(CommandBuilder builder, Map ops, OperationLogger parent) {
        super(builder, parent, ops);
        // One progress step per child operation; with no children the total is zero.
        this.totalSteps.set(childOperations.size());
    }

    private final StatusReporter parserListener = new OperationStatusReporter(this);

    @Override
    protected void onOutputLine(String input) {
        try {
            MongoDumpExecutable.parse(input, parserListener);
        } catch (Exception ex) {
            Logger.warn(ex, "Parsing output {0}" , input);
        }
    }
}
