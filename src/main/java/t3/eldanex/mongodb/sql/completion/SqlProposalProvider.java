package t3.eldanex.mongodb.sql.completion;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.jface.text.BadLocationException;
import org.eclipse.jface.text.IDocument;
import org.eclipse.jface.text.ITextViewer;
import org.eclipse.jface.text.contentassist.CompletionProposal;
import org.eclipse.jface.text.contentassist.ICompletionProposal;
import org.eclipse.jface.text.contentassist.IContentAssistProcessor;
import org.eclipse.jface.text.contentassist.IContextInformation;
import org.eclipse.jface.text.contentassist.IContextInformationValidator;

/**
 * Content assist of the SQL editor: for the word before the caret it proposes the fields of the
 * current collection, the collections of the database and the SQL keywords that start with it
 * (case ignored), in that order. With auto activation on, the proposals also open by themselves
 * while a name is typed; otherwise only on request (Ctrl+Space).
 */
public class SqlProposalProvider implements IContentAssistProcessor {

    /**
     * Letters, '.' and '_' open the proposals by themselves. Digits and '$' belong to a name in
     * wordBefore but do not trigger it.
     */
    private static final char[] ACTIVATION_CHARS = ".abcdefghijklmnopqrstuvwxyzABCDEFGHIJKLMNOPQRSTUVWXYZ_".toCharArray();

    private final SqlCompletionContext context;
    private boolean autoActivation;

    public SqlProposalProvider(SqlCompletionContext context, boolean autoActivation) {
        this.context = context;
        this.autoActivation = autoActivation;
    }

    public void setAutoActivation(boolean autoActivation) {
        this.autoActivation = autoActivation;
    }

    @Override
    public ICompletionProposal[] computeCompletionProposals(ITextViewer viewer, int offset) {
        String prefix = wordBefore(viewer.getDocument(), offset);
        String lower = prefix.toLowerCase();
        List<ICompletionProposal> proposals = new ArrayList<>();
        // A name found in more than one list is proposed once, in the earliest group: fields, then
        // collections, then keywords.
        List<String> seen = new ArrayList<>();
        addMatches(context.getFieldNames(), prefix, lower, offset, seen, proposals);
        addMatches(context.getCollectionNames(), prefix, lower, offset, seen, proposals);
        addMatches(context.getKeywords(), prefix, lower, offset, seen, proposals);
        return proposals.toArray(new ICompletionProposal[0]);
    }

    private static void addMatches(List<String> names, String prefix, String lower, int offset, List<String> seen,
            List<ICompletionProposal> proposals) {
        for (String name : names) {
            // The match ignores case, but the skip of the typed word does not. Typing "select"
            // still proposes "SELECT", while typing "SELECT" hides it. An empty prefix matches
            // every name.
            if (name.toLowerCase().startsWith(lower) && !name.equals(prefix) && !seen.contains(name)) {
                seen.add(name);
                // The proposal replaces the typed word and puts the caret after the name. With
                // "us" typed before offset 10, it replaces 8..10 with "users" and puts the caret
                // at 13.
                proposals.add(new CompletionProposal(name, offset - prefix.length(), prefix.length(), name.length()));
            }
        }
    }

    /** The name (letters, digits, '_', '.', '$') that ends at the offset. */
    static String wordBefore(IDocument document, int offset) {
        int start = offset;
        try {
            // Scans back until a non-name character or the start of the document. The word may
            // contain dots, so "a.b" is matched whole against dotted field names.
            while (start > 0) {
                char c = document.getChar(start - 1);
                if (!Character.isLetterOrDigit(c) && c != '_' && c != '.' && c != '$') {
                    break;
                }
                start--;
            }
            return document.get(start, offset - start);
        } catch (BadLocationException e) {
            // With an offset outside the document the prefix is empty, so every name is proposed.
            return "";
        }
    }

    @Override
    public IContextInformation[] computeContextInformation(ITextViewer viewer, int offset) {
        return null;
    }

    @Override
    public char[] getCompletionProposalAutoActivationCharacters() {
        // Returning null turns auto activation off. The flag is read on each call, so
        // setAutoActivation applies from the next keystroke.
        return autoActivation ? ACTIVATION_CHARS : null;
    }

    @Override
    public char[] getContextInformationAutoActivationCharacters() {
        return null;
    }

    @Override
    public String getErrorMessage() {
        return null;
    }

    @Override
    public IContextInformationValidator getContextInformationValidator() {
        return null;
    }
}
