package t3.utils.export.sql;

import t3.veltavio.model.Table;
import app.utils.gui.EditorPanel;

public abstract class BaseNode implements EditorPanel {
    /**
     * Only table leaves override these; calling getTable on any other node throws.
     */
    public boolean isTable() {return false;}

    public Table getTable() {throw new UnsupportedOperationException();}

}
