package t3.utils.export.connection;

import org.eclipse.swt.widgets.Button;

/**
 * The view of an import source: opened on selection or double-click, activated, re-introduced,
 * and refreshed when its filter checkbox changes (the state of that checkbox is kept in
 * {@link #checked}).
 */
abstract class SourceView {

    /** The filter checkbox; {@link FilterSelectListener} copies its state into {@link #checked}. */
    Button checkbox;

    /** The state of the filter checkbox as last applied. */
    boolean checked;

    abstract void open();

    abstract void activate();

    abstract void reintroduce();

    /**
     * Called when the filter checkbox changes; checked holds the box's state as last applied.
     */
    abstract void refresh();
}
