package t3.utils.completion;

import org.eclipse.jface.viewers.StyledString;

/**
 * One name that completion may offer: its type (collection-name, field-key, operator ...), the
 * text inserted for it and how the caret is placed after it.
 */
public class CompletionElement {

    private final String name;
    private final String type;
    private final String replacementString;
    private final String signature;
    private final String additionalInfo;

    public CompletionElement(String name, String type, String replacementString, String signature,
        String additionalInfo) {
        this.name = name;
        this.type = type;
        this.replacementString = replacementString;
        this.signature = signature;
        this.additionalInfo = additionalInfo;
    }

    public String getName() {
        return name;
    }

    public String getType() {
        return type;
    }

    public String getReplacementString() {
        return replacementString;
    }

    public String getSignature() {
        return signature;
    }

    public String getAdditionalInfo() {
        return additionalInfo;
    }

    /** Characters of the typed prefix that the replacement keeps; the whole prefix is replaced. */
    public int getReplaceStart() {
        return 0;
    }

    /** Caret position after the inserted text, relative to its end. */
    public int getCursorOffset() {
        return 0;
    }

    /** A display text of its own; null lets the proposal factory build it from name and signature. */
    public StyledString getStyledString() {
        return null;
    }
}
