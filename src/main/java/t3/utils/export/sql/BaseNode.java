/*
 * Base for tree nodes: by default a node is not a table and getTable throws.
 */
package t3.utils.export.sql;

import t3.veltavio.model.Table;
import app.utils.gui.LazyTreeNode;

public abstract class BaseNode implements LazyTreeNode {
    public boolean isTable() {return false;}

    public Table getTable() {throw new UnsupportedOperationException();}

}
