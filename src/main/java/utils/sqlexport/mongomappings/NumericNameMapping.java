/*
 * Accepts a field name only when it is a non-negative decimal integer, returning VALID or
 * NON_NUMERIC_TYPE.
 */
package utils.sqlexport.mongomappings;

public class NumericNameMapping extends MappingChecker  {

    
    public static final CheckResult NON_NUMERIC_TYPE = new CheckResult();

    public NumericNameMapping(ArrayToColumnsMapping owner) {
        super(owner);
    }

    @Override
    protected CheckResult resolveType(MongoMapping parent, MongoMapping current) {
        String fieldName = current.getField().getName();
        // Converting back must give the exact text. "7" passes, while "-7", "+7" and "07" fail;
        // spaces and overflow throw.
        try {
            //test for numeric
            if (fieldName.equals(Integer.toString(Math.abs(Integer.parseInt(fieldName))))) {
                return VALID;
            }
            return NON_NUMERIC_TYPE;
        } catch (NumberFormatException e) {
            return NON_NUMERIC_TYPE;
        }
    }


}
