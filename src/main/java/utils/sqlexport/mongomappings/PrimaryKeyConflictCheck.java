/*
 * Checks a mapping placed under an array-elements owner: a field type that already has an element
 * column conflicts unless the existing mapping, found again from the owner by path, has that same
 * type.
 */
package utils.sqlexport.mongomappings;

import app.utils.TextUtils;
import t3.utils.sqlexport.fieldtypes.AbstractFieldType;
import t3.utils.sqlexport.fieldtypes.MappingContext;

public class PrimaryKeyConflictCheck extends MappingChecker {
    public static final CheckResult CONFLICT_RESULT = new CheckResult();

    public PrimaryKeyConflictCheck(ArrayElementsMapping owner){
        super(owner);
    }


    @Override
    protected CheckResult checkConflict(MongoMapping existingMapping, MongoMapping mapping) {

        ArrayElementsMapping owner = (ArrayElementsMapping)getOwner();

        MappingContext existingField = null;

        if(existingMapping != null){
            // Looking the path up again gives null when the existing mapping is no longer under
            // the owner, and then a taken type counts as a conflict.
            MongoMapping r = owner.findFieldByPath(TextUtils.split(existingMapping.getField().getPath(), "\\."));
            existingField = r == null ? null : r.getField();
        }

        AbstractFieldType newFieldType = mapping.getField().getFirstType();

        if(owner.elementColumnNames.containsKey(newFieldType)){
            if(existingField == null || !existingField.getFirstType().equals(newFieldType)) {
                return CONFLICT_RESULT;
            }
        }

        return VALID;
    }

}
