/*
 * Completion for a query on one collection. The typed prefix is wrapped as the argument of a find
 * call on that collection and passed to ScriptCompletion. The collection name is fixed when the
 * instance is built.
 */
package t3.eldanex.mongodb.completion;

import java.util.Arrays;

import org.eclipse.jface.text.contentassist.ICompletionProposal;

import t3.utils.completion.CollectionSource;
import t3.utils.editor.completion.model.CompletionConfig;
import t3.utils.completion.ProposalSource;

public class CollectionCompletion extends ScriptCompletion {
    
    private final String collectionName;

    private CollectionCompletion(CollectionSource parent, ProposalSource parserService) {
        super(parent, parserService);
        this.collectionName = parent.getCollectionName();
    }
    
    /**
     * Instances come only from this factory method, which builds the proposal source from the
     * given config.
     */
    public static CollectionCompletion create(CollectionSource parent, CompletionConfig config) {
        return new CollectionCompletion(parent, ProposalSource.create(config));
    }
    
    @Override
    public ICompletionProposal[] computeCompletionProposals(final String prefix, final int completionLength, int attributeTypeId) {
        
        return 
            Arrays.stream(
                computeProposals("db.getCollection(\"" + collectionName + "\").find(", 
                    prefix + ")", completionLength, attributeTypeId, true)
            ).toArray(ICompletionProposal[]::new);
    }
}
