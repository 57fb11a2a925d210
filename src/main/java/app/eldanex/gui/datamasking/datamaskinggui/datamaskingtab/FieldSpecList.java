package app.eldanex.gui.datamasking.datamaskinggui.datamaskingtab;

import java.util.ArrayList;

import t3.utils.sqlexport.fieldtypes.MappingContext;
import t3.utils.sqlexport.fieldtypes.SchemaContainer;

/**
 * The fields of a scanned schema, the children of its root mapping: the field tree that the masking
 * editor offers for new rules ({@link DataMaskUnit#setFieldSpecs}).
 */
public class FieldSpecList extends ArrayList<MappingContext> {

    public FieldSpecList(MappingContext root) {
        super(((SchemaContainer) root.getFirstType()).getChildren());
    }
}
