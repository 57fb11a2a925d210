package app.eldanex.gui.datamasking.datamaskinggui.datamaskingtab;

/**
 * An editor panel shown in place of a row of the masking tree; the tree's labels leave it blank.
 */
public interface EditorPanel {
}
