package t3.utils.completion;

import java.util.Deque;
import java.util.List;
import java.util.function.Supplier;

import app.utils.HelpEntry;
import t3.utils.editor.completion.model.CompletionConfig;

/**
 * Completion source of an aggregation pipeline editor: the database and collection are those of
 * the editor rather than those named in the script, and all operators are offered.
 */
public class AggregationSource extends ProposalSource {

    private final Supplier<?> dbName;
    private final Supplier<?> collectionName;

    /**
     * @param pipelineSupplier the editor's stages; their text reaches completion through the script
     * @param dbName supplies the database name
     * @param collectionName supplies the collection name
     */
    @SuppressWarnings("unchecked")
    public AggregationSource(Supplier<?> pipelineSupplier, Supplier<?> dbName, Supplier<?> collectionName) {
        super(new CompletionConfig((List<HelpEntry>) CompletionData.operators));
        this.dbName = dbName;
        this.collectionName = collectionName;
    }

    @Override
    protected String databaseName(CompletionSource source, String before) {
        return (String) dbName.get();
    }

    @Override
    protected String collectionName(String before, Deque<Integer> open) {
        return (String) collectionName.get();
    }
}
