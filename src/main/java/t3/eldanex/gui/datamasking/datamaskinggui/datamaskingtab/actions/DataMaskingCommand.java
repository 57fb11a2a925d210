package t3.eldanex.gui.datamasking.datamaskinggui.datamaskingtab.actions;

/**
 * A user action of the data masking tab that can be taken back and done again; telemetry records
 * which one ran.
 */
public interface DataMaskingCommand {

    /**
     * Neither method returns a result, so a command reports nothing back to its caller.
     */
    void undo();

    void redo();
}
