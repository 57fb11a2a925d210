/*
 * Base for units that are saved as maps and rebuilt from them by a type name. The fromMap factory
 * accepts only "DCSUnit". copy serializes a unit and reads it back.
 */
package app.task;

import java.util.Map;

import t3.utils.export.unit.DcsUnit;

public abstract class ExportUnit {

    public abstract Map toMap();

    public abstract String describe();

    public static ExportUnit fromMap(String type, Map objectAsMap) {
        // A null type means the map must name its own type under "type"; without it the call
        // throws.
        if (type == null) {
            type = (String) objectAsMap.get("type");
            if (type == null) {
                throw new IllegalStateException();
            }
        }
        if (type.equals("DCSUnit")) {
            return DcsUnit.fromMap(objectAsMap);
        } else {
            throw new IllegalStateException(type);
        }
    }

    public ExportUnit copy() {
        // Passes a null type, so toMap must write a "type" entry or the copy fails.
        return ExportUnit.fromMap(null, toMap());
    }

}
