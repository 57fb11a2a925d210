package t3.eldanex.gui.intellishell;

import org.eclipse.jface.text.contentassist.ContentAssistEvent;
import org.eclipse.jface.text.contentassist.ICompletionListener;
import org.eclipse.jface.text.contentassist.ICompletionProposal;

/**
 * While the proposals of content assist are shown, the editor's shortcut keys are left to the
 * proposals popup (Enter, Tab and the arrows choose a proposal there).
 */
class ContentAssistListener implements ICompletionListener {
    final AbstractIntelliShellPanel owner;

    ContentAssistListener(AbstractIntelliShellPanel owner) {
        this.owner = owner;
    }

    @Override
    public void assistSessionStarted(ContentAssistEvent event) {
        // The flag stays set for as long as the proposals popup is open.
        owner.suppressKeys = true;
    }

    @Override
    public void assistSessionEnded(ContentAssistEvent event) {
        // The flag is cleared whenever a session ends, whether a proposal was applied or the popup
        // was dismissed.
        owner.suppressKeys = false;
    }

    /**
     * Moving between proposals inside the popup needs no action here.
     */
    @Override
    public void selectionChanged(ICompletionProposal proposal, boolean smartToggle) {
    }
}
