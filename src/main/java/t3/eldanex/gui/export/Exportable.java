package t3.eldanex.gui.export;

/**
 * A tab whose current results can be exported.
 */
public interface Exportable {

    /**
     * Exports the results shown in the tab, or tells the user that there are none.
     */
    void exportResults();
}
