package t3.eldanex.gui.mapreduce;

/**
 * A stage tab of the map-reduce editor that can show a sample of its input and of its output in
 * the results area.
 */
public interface SampleActions {

    /**
     * Called by the show-input button while this is the selected stage tab.
     */
    void showInput();

    /**
     * Called by the show-output button in the same way.
     */
    void showOutput();

    /** Tool tip of the "show input" button while this tab is selected. */
    String getInputDescription();

    /** Tool tip of the "show output" button while this tab is selected. */
    String getOutputDescription();
}
