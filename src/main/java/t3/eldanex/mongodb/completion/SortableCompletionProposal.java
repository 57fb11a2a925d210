/*
 * Holds the sort keys that the factory's comparator reads, together with a main and an alternative
 * proposal. Label, image, context and extra info always come from the main proposal. Viewer-based
 * apply records which proposal it inserted, so getSelection reports the cursor of the text
 * actually inserted.
 */
package t3.eldanex.mongodb.completion;

import org.eclipse.jface.text.DocumentEvent;
import org.eclipse.jface.text.IDocument;
import org.eclipse.jface.text.ITextViewer;
import org.eclipse.jface.text.contentassist.CompletionProposal;
import org.eclipse.jface.text.contentassist.ICompletionProposal;
import org.eclipse.jface.text.contentassist.ICompletionProposalExtension2;
import org.eclipse.jface.text.contentassist.ICompletionProposalExtension4;
import org.eclipse.jface.text.contentassist.ICompletionProposalExtension6;
import org.eclipse.jface.text.contentassist.IContextInformation;
import org.eclipse.jface.viewers.StyledString;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.Point;

/**
 * Completion proposal carrying sort keys and an alternative proposal
 * that is applied when Ctrl or Alt is held.
 */
public class SortableCompletionProposal 
  implements
    ICompletionProposal,
    ICompletionProposalExtension2,
    ICompletionProposalExtension4,
    ICompletionProposalExtension6 {

    /**
     * The rank of the element's type and the sum of its match indices; lower values sort first.
     */
    private final int typeRank;
    private final int matchScore;
    private final StyledString styledText;
    private final CompletionProposal proposal;
    private final CompletionProposal altProposal;
    
    /**
     * Null until the proposal is applied through a viewer; until then getSelection uses the main
     * proposal.
     */
    private CompletionProposal activeProposal = null;
    
    
    SortableCompletionProposal(StyledString styledText, int typeRank, int matchScore, 
        CompletionProposal proposal, CompletionProposal altProposal) {
        this.typeRank = typeRank;
        this.matchScore = matchScore;
        this.proposal = proposal;
        this.altProposal = altProposal;
        this.styledText = styledText;
    }
    
    public int getTypeRank() {
        return typeRank;
    }
    
    public int getMatchScore() {
        return matchScore;
    }
    
    /**
     * Applying directly to a document always uses the main proposal and leaves activeProposal
     * unchanged.
     */
    public void apply(IDocument document) {
        proposal.apply(document);
    }
    
    public Point getSelection(IDocument document) {
        if (activeProposal != null)
            return activeProposal.getSelection(document);
        return proposal.getSelection(document);
    }
    
    @Override
    public String getAdditionalProposalInfo() {        
        return proposal.getAdditionalProposalInfo();
    }
    
    public String getDisplayString() {
        return proposal.getDisplayString();
    }
    
    public Image getImage() {
        return proposal.getImage();
    }
    
    public IContextInformation getContextInformation() {
        return proposal.getContextInformation();
    }
    
    /**
     * Returning true lets the content assistant insert this proposal automatically when it is the
     * only one.
     */
    public boolean isAutoInsertable() {
        return true;
    }
    
    public StyledString getStyledDisplayString() {       
        return styledText;
    }
    
    public void apply(ITextViewer viewer, char trigger, int stateMask, int offset)
    {
        // Ctrl or Alt alone is enough to pick the alternative.
        if( (stateMask & (SWT.CTRL | SWT.ALT)) > 0 ) {
            activeProposal = altProposal;
            altProposal.apply(viewer.getDocument());
        } else {
            activeProposal = proposal;
            proposal.apply(viewer.getDocument());
        }
    }
    
    public void selected(ITextViewer viewer, boolean smartToggle) {
        
    }
    
    public void unselected(ITextViewer viewer) {
        
    }
    
    /**
     * Always false, so the proposal reports itself invalid after any document change.
     */
    public boolean validate(IDocument document, int offset, DocumentEvent event) {
        return false;
    }

}
