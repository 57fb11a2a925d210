package app.utils.gui;

/** Told when a filter field's filter text changed. */
@FunctionalInterface
public interface FilterListener {

    /**
     * Takes no arguments, so the new filter text has to be read from its source.
     */
    void filterChanged();
}
