package app.eldanex.gui.datamasking.datamaskinggui.datamaskingtab;

/**
 * Changes in the masking editor after which its example is shown again: another field type was
 * chosen, the method or its settings changed, or the example input changed.
 */
public enum MaskingEvent {
    TYPE_CHANGE, METHOD_UPDATE, EXAMPLE_UPDATE
}
