/*
 * Holds one field-selection rule: a field name and an OccurrenceMode that says how the name is
 * matched against paths. Equality and hashing use both parts. toMap and fromMap convert to and
 * from a versioned map, and registerConverters sets the short XStream element names for two
 * fields.
 */
package app.comparison;

import com.thoughtworks.xstream.XStream;

import java.util.HashMap;
import java.util.Map;

import org.pmw.tinylog.Logger;

public class FieldFilter {
    /**
     * The format version written under VERSION. fromMap accepts only 1.
     */
    public static final int ju = 1;
    public String fieldName = "";
    public OccurrenceMode ka = OccurrenceMode.ABSOLUTE_PATH;

    public FieldFilter(String fieldName, OccurrenceMode matchType) {
        this.fieldName = fieldName;
        this.ka = matchType;
    }

    public FieldFilter(FieldFilter o) {
        this.fieldName = o.fieldName;
        this.ka = o.ka;
    }

    @Override
    public int hashCode() {
        // The mode's toString is hashed while equals compares the mode itself. This stays
        // consistent because equal enum constants have equal names.
        return 31 * fieldName.hashCode() + ka.toString().hashCode();
    }

    @Override
    public boolean equals(Object obj) {
        if (obj == null) return false;
        if (!(obj instanceof FieldFilter)) return false;

        FieldFilter other = (FieldFilter) obj;
        return this.fieldName.equals(other.fieldName)
            && this.ka.equals(other.ka);
    }

    public Map toMap() {
        Map result = new HashMap();
        result.put("VERSION", ju);
        result.put("fieldName", fieldName);
        result.put("matchType", ka.name());
        return result;
    }

    public static FieldFilter fromMap(Map data) {
        // A map without VERSION fails when the null is unboxed. Any version other than 1 yields
        // null.
        int v = (Integer) data.get("VERSION");
        if (v == 1) {
            String fieldName = (String) data.get("fieldName");
            // An unknown mode name makes valueOf throw IllegalArgumentException.
            OccurrenceMode matchType = OccurrenceMode.valueOf((String) data.get("matchType"));
            return new FieldFilter(fieldName, matchType);
        } else {
            return null;
        }
    }

    public static void registerConverters(XStream xstream) {
        try {
            // Looking the fields up by reflection makes a renamed field raise
            // NoSuchFieldException, which is logged, rather than silently aliasing a missing name.
            xstream.aliasField("dM", FieldFilter.class, FieldFilter.class.getDeclaredField("ju").getName());
            xstream.aliasField("ex", FieldFilter.class, FieldFilter.class.getDeclaredField("ka").getName());
        } catch (NoSuchFieldException ex) {
            Logger.error(ex, "Field not found");
        }
    }
}
