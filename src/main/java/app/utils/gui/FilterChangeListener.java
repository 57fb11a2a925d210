package app.utils.gui;

/** Told when a search box's filter text changed. */
@FunctionalInterface
public interface FilterChangeListener {

    /**
     * Takes no arguments, so the new filter text has to be read from its source.
     */
    void filterChanged();
}
