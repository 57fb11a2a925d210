package t3.eldanex.mongodb.querybuilder.gui;

import org.eclipse.swt.widgets.Composite;

/**
 * One row of a field list of the query builder (a projection field), kept by its host list.
 */
public abstract class ProjectionRow extends Composite {

    protected final ProjectionFieldList host;

    protected ProjectionRow(Composite parent, int style, ProjectionFieldList host) {
        super(parent, style);
        this.host = host;
    }

    /** True when the row adds nothing to the query. */
    public abstract boolean isEmpty();

    /** Reloads the field names offered by the row. */
    public abstract void refreshFieldNames();

    /** The row as a `"field": value` entry of the projection. */
    public abstract String toProjectionString();

    public abstract void setIncluded(boolean included);

    public abstract boolean isIncluded();
}
