/*
 * Code completion for an aggregation pipeline editor. On each request it rebuilds a shell script
 * that calls aggregate on the current database and collection with the enabled pipeline stages. It
 * then appends the typed prefix and a closing bracket and lets ScriptCompletion compute proposals
 * from that text. All three suppliers are read again on each request, so the script follows the
 * current pipeline, database and collection.
 */
package t3.eldanex.mongodb.completion;

import java.util.List;
import java.util.function.Supplier;

import org.apache.commons.math3.util.Pair;
import org.eclipse.jface.text.contentassist.ICompletionProposal;

import t3.eldanex.gui.aggregation.PipelineStage;
import t3.utils.completion.AggregationSource;
import t3.utils.completion.CompletionSource;

public class AggregationCompletion extends ScriptCompletion {
    
    private final Supplier dbName;
    private final Supplier collectionName;
    private final Supplier pipelineSupplier;
    
    public AggregationCompletion(CompletionSource parent, final Supplier dbName,
        final Supplier collectionName, final Supplier pipelineSupplier) {
        
        super(parent,
            new AggregationSource(pipelineSupplier, dbName, collectionName));
        
        this.dbName = dbName;
        this.collectionName = collectionName;
        this.pipelineSupplier = pipelineSupplier;
    }
    
    /**
     * The pair holds a count and the stage list, and only the first count stages are read, with
     * disabled ones skipped. Each stage is written as "{operator : body\n}," and the array is left
     * open, so the prefix lands inside it.
     */
    private static String buildAggregateScript(Pair pipelineInfo, String db, String collection) {
        int size = (int)pipelineInfo.getFirst();
        List stages = (List)pipelineInfo.getSecond();
        StringBuilder sb = new StringBuilder(String.format("db.getSiblingDB(\"%s\").getCollection(\"%s\").aggregate([\n",
            db, collection));
        for(int i=0; i <= size - 1; i++) {
            PipelineStage ps = (PipelineStage)stages.get(i);
            if(ps.isEnabled()) {
                sb.append("{").append(ps.getOperator()).append(" : ")
                .append(ps.getBody()).append("\n},");
            }
        }
        return sb.toString();
    }
    
    @Override
    public ICompletionProposal[] computeCompletionProposals(final String prefix, final int completionLength, int tokenType) {
        
        String script = buildAggregateScript((Pair)pipelineSupplier.get(),
            (String)dbName.get(), (String)collectionName.get());
        
        // The suffix "\n]);" closes the array and the aggregate call that the script opened.
        return computeProposals(script, 
            prefix + "\n]);", 
            completionLength, 
            tokenType, 
            true);
    }

}
