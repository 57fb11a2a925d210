package t3.utils.editor.code;

/**
 * Told by a {@link CodeEditor} when its word wrap is switched.
 */
public interface MultilineEditorListener {
    /**
     * Receives the new word wrap state, true when long lines wrap.
     */
    void setWordWrap(boolean wordWrap);
}
