package t3.eldanex.mongodb.completion;

import java.util.List;

import org.eclipse.jface.text.contentassist.ICompletionProposal;

import t3.utils.completion.CompletionContext;
import t3.utils.completion.CompletionSource;
import t3.utils.completion.ProposalSource;

/**
 * Completion of text that an editor holds as part of a longer script: the editor's text is
 * appended to a script that gives it its meaning (such as {@code db.getCollection("x").find(}),
 * followed by the closing brackets it needs. The caret is at the end of the editor's text.
 */
public abstract class ScriptCompletion extends CompletionProposalFactory {

    private static final String CLOSERS = ")]};";

    private final CompletionSource source;
    private final ProposalSource proposalSource;

    protected ScriptCompletion(CompletionSource source, ProposalSource proposalSource) {
        this.source = source;
        this.proposalSource = proposalSource;
    }

    /**
     * Proposals for the editor's text before the caret.
     *
     * @param prefix the editor's text up to the caret
     * @param completionLength document offset of the editor's text, to which the proposals' offsets
     *            are relative
     * @param tokenType the editor's token type at the caret
     */
    public abstract ICompletionProposal[] computeCompletionProposals(String prefix, int completionLength,
        int tokenType);

    /**
     * Proposals at the end of the text (the closing brackets and line ends appended to it aside),
     * sorted by the proposal comparator.
     */
    @SuppressWarnings("unchecked")
    protected ICompletionProposal[] computeProposals(String script, String text, int completionLength,
        int tokenType, boolean preferName) {
        String full = script + text;
        int caret = full.length();
        while (caret > script.length()
            && (CLOSERS.indexOf(full.charAt(caret - 1)) >= 0 || Character.isWhitespace(full.charAt(caret - 1)))) {
            caret--;
        }
        CompletionContext context = proposalSource.computeContext(source, full, caret);
        List<SortableCompletionProposal> proposals =
            createProposals(context, completionLength, script.length(), preferName);
        proposals.sort(getProposalComparator());
        return proposals.toArray(new ICompletionProposal[0]);
    }
}
