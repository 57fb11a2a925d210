package t3.eldanex.mongodb.ui.completion;

import java.util.Arrays;
import java.util.Locale;
import java.util.function.Supplier;

import org.eclipse.jface.fieldassist.ComboContentAdapter;
import org.eclipse.jface.fieldassist.ContentProposalAdapter;
import org.eclipse.jface.fieldassist.SimpleContentProposalProvider;
import org.eclipse.swt.widgets.Combo;

/**
 * Proposes field names while a name is typed into a combo: the names that contain the typed text,
 * ignoring case; a chosen proposal replaces the text.
 */
public class FieldNameProposals {

    private final ContentProposalAdapter adapter;

    public FieldNameProposals(Combo combo, String[] fieldNames) {
        this(combo, fieldNames, () -> fieldNames);
    }

    /**
     * Proposes the names that the lookup gives at the time of typing (the given names when it
     * gives none).
     */
    public FieldNameProposals(Combo combo, String[] fieldNames, Supplier<String[]> lookup) {
        SimpleContentProposalProvider provider = new SimpleContentProposalProvider(fieldNames) {
            @Override
            public org.eclipse.jface.fieldassist.IContentProposal[] getProposals(String contents, int position) {
                String typed = contents.toLowerCase(Locale.ROOT);
                String[] names = lookup != null && lookup.get() != null ? lookup.get() : fieldNames;
                return Arrays.stream(names)
                        .filter(name -> name.toLowerCase(Locale.ROOT).contains(typed))
                        .map(name -> new org.eclipse.jface.fieldassist.ContentProposal(name))
                        .toArray(org.eclipse.jface.fieldassist.IContentProposal[]::new);
            }
        };
        adapter = new ContentProposalAdapter(combo, new ComboContentAdapter(), provider, null,
                null);
        adapter.setProposalAcceptanceStyle(ContentProposalAdapter.PROPOSAL_REPLACE);
    }

    /** Stops proposing. */
    public void dispose() {
        adapter.setEnabled(false);
    }
}
