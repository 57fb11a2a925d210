package t3.utils.docsview.editor;

/**
 * An editor part that reacts when its widget loses the focus.
 */
interface FocusLostHandler {

    void focusLost();
}
