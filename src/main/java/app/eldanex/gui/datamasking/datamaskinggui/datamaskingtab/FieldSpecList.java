package app.eldanex.gui.datamasking.datamaskinggui.datamaskingtab;

import t3.utils.sqlexport.fieldtypes.AbstractFieldType;
import t3.utils.sqlexport.fieldtypes.MappingContext;

/**
 * A masking rule for one field of a schema, with the masking method that suits the field's type:
 * numbers get a substitute number, dates a random date, booleans a substitute value, and anything
 * else has its text substituted.
 */
public class FieldSpecList extends MaskingRule {

    public FieldSpecList(MappingContext field) {
        super(field.getPath(), defaultType(field.getFirstType()));
    }

    private static SubstitutionType defaultType(AbstractFieldType type) {
        if (type == null || type.getFieldType() == null) {
            return SubstitutionType.SUBSTITUTE_ENTIRE_STRING_VALUE;
        }
        switch (type.getFieldType()) {
            case NUMBER:
            case NUMBER_INT:
            case NUMBER_LONG:
            case NUMBER_DECIMAL:
                return SubstitutionType.SUBSTITUTE_ENTIRE_NUMERIC_VALUE;
            case DATE:
            case TIMESTAMP:
                return SubstitutionType.RANDOM_DATE;
            case BOOLEAN:
                return SubstitutionType.SUBSTITUTE_ENTIRE_BOOLEAN_VALUE;
            default:
                return SubstitutionType.SUBSTITUTE_ENTIRE_STRING_VALUE;
        }
    }
}
