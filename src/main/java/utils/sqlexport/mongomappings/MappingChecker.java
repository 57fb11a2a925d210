package utils.sqlexport.mongomappings;

import app.utils.FieldLookup;
import app.utils.NameStatus;

/**
 * Checks a field mapping that is about to be added to, or changed in, an object mapping: its name
 * must be a valid field name not used by another field, it must have a type, and the kind of
 * object may add its own rules ({@link #resolveType}, {@link #checkConflict}).
 */
public class MappingChecker {

    /**
     * Results are compared by identity, so callers must use these instances rather than new ones.
     */
    public static final CheckResult VALID = new CheckResult();
    public static final CheckResult INVALID_NAME = new CheckResult();
    public static final CheckResult NAME_IN_USE = new CheckResult();
    public static final CheckResult INVALID_TYPE = new CheckResult();

    private final MongoObjectMapping owner;

    public MappingChecker(MongoObjectMapping owner) {
        this.owner = owner;
    }

    public MongoObjectMapping getOwner() {
        return owner;
    }

    /**
     * @param existing the field as it is now, or null when the mapping is new
     * @param mapping the field as it is to be
     * @return {@link #VALID}, or the first rule it breaks
     */
    public CheckResult check(MongoMapping existing, MongoMapping mapping) {
        String name = mapping.getField() == null ? null : mapping.getField().getName();
        if (name == null || FieldLookup.checkName(name) != NameStatus.IS_VALID) {
            return INVALID_NAME;
        }
        // Comparing by identity lets a mapping that is being edited keep its own name.
        MongoMapping sameName = owner.getFieldByName(name);
        if (sameName != null && sameName != existing) {
            return NAME_IN_USE;
        }
        // Name checks come first, so a nameless field with no type reports INVALID_NAME.
        if (mapping.getField().getFirstType() == null) {
            return INVALID_TYPE;
        }
        // Kind-specific rules run only after the common ones passed.
        CheckResult result = resolveType(owner, mapping);
        if (result != VALID) {
            return result;
        }
        return checkConflict(existing, mapping);
    }

    /**
     * Whether the kind of object takes a field of that name or type; any by default.
     */
    protected CheckResult resolveType(MongoMapping parent, MongoMapping current) {
        return VALID;
    }

    /**
     * Whether the field clashes with the other fields; never by default.
     */
    protected CheckResult checkConflict(MongoMapping existingMapping, MongoMapping mapping) {
        return VALID;
    }
}
