package t3.utils.docexport;

import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import app.tool.CommandBuilder;
import app.utils.docsview.LogLevel;
import app.utils.docsview.OperationLogger;
import t3.tool.ToolOutputHandler;

/**
 * Runs mongoimport and reads its output: the progress of the collection being imported, the
 * final "imported / failed" counts and failures go to the operation of that collection (keyed
 * "database.collection"), other lines to the run's operation. With showProgress off, progress is
 * logged as quiet lines instead of moving a progress bar.
 */
class MongoImportOperation extends AbstractProcessOperation {

    /** A leading timestamp, as mongoimport writes before each line. */
    private static final Pattern TIMESTAMP = Pattern.compile("^\\d{4}-\\d\\d-\\d\\dT\\S+\\s+");
    private static final Pattern PROGRESS = Pattern.compile(
            "\\[[#.]*\\]\\s+([^.\\s]+)\\.(\\S+)\\s+([\\d.]+)\\s*([KMGT]?i?B)/([\\d.]+)\\s*([KMGT]?i?B)");
    private static final Pattern COMPLETED = Pattern.compile(
            "(\\d+) document\\(s\\) imported successfully\\. (\\d+) document\\(s\\) failed to import\\.");
    private static final Pattern FAILED = Pattern.compile("Failed: (.*)$");

    final boolean showProgress;
    private final ToolOutputHandler handler = new OperationEventBridge(this);
    private String database;
    private String collection;

    MongoImportOperation(CommandBuilder builder, OperationLogger parent, Map childOperations, boolean showProgress) {
        super(builder, parent, childOperations);
        this.showProgress = showProgress;
        this.totalSteps.set(this.childOperations.size());
    }

    @Override
    protected void onOutputLine(String line) {
        String text = TIMESTAMP.matcher(line).replaceFirst("").trim();
        Matcher m = PROGRESS.matcher(text);
        if (m.find()) {
            database = m.group(1);
            collection = m.group(2);
            handler.onProgress(database, collection, toBytes(m.group(3), m.group(4)), toBytes(m.group(5), m.group(6)));
            return;
        }
        m = COMPLETED.matcher(text);
        if (m.find() && database != null) {
            handler.onCollectionCompleted(database, collection, text, m.group(1), m.group(2));
            return;
        }
        m = FAILED.matcher(text);
        if (m.find()) {
            handler.onError(m.group(1));
            return;
        }
        if (text.startsWith("connected to:")) {
            handler.onGlobalMessage(text, LogLevel.NORMAL);
        } else if (database != null && text.contains(joinNamespace(database, collection))) {
            handler.onCollectionMessage(database, collection, text, LogLevel.NORMAL);
        } else if (!text.isEmpty()) {
            handler.onMessage(text, LogLevel.NORMAL);
        }
    }

    /** "1.5MB" as bytes; the units are powers of 1024. */
    private static long toBytes(String amount, String unit) {
        int power = "BKMGT".indexOf(unit.charAt(0));
        return (long) (Double.parseDouble(amount) * Math.pow(1024, Math.max(power, 0)));
    }
}
