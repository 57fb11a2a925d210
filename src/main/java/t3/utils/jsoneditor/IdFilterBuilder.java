/*
 * Turns a typed document id into filter text on _id, trying in order a bare number, an ObjectId, a
 * UUID, a quoted string, a call of a known field type and an ISO date, and returning null when
 * nothing fits.
 */
package t3.utils.jsoneditor;

import java.util.Collection;
import java.util.Date;

import org.apache.commons.lang3.StringUtils;
import org.bson.types.ObjectId;

import app.utils.TextUtils;
import app.utils.document.FieldType;

public class IdFilterBuilder {

    public String toIdFilter(String id) {
        boolean isQuoted = false;
        // Only values longer than two characters lose matching outer quotes; quoting forces string
        // treatment, so '42' gives { "_id": "42" } instead of a number.
        if (id.length() > 2 && id.startsWith("\"") && id.endsWith("\"")) {
            isQuoted = true;
            id = id.substring(1, id.length() - 1);
        } else if (id.length() > 2 && id.startsWith("'") && id.endsWith("'")) {
            isQuoted = true;
            id = id.substring(1, id.length() - 1);
        }
        if (!isQuoted && StringUtils.isNumeric(id))
            return "{ \"_id\": " + id + " }";
        if (ObjectId.isValid(id))
            return "{ \"_id\": ObjectId(\"" + id + "\") }";
        if (TextUtils.isUuid(id))
            return "{ \"_id\": UUID(\"" + id + "\") }";
        if (isQuoted) {
            return "{ \"_id\": \"" + id + "\" }";
        } else if (id.matches("[^\\{].*\\(.*\\)$")) {
            String funcName = id.substring(0, id.indexOf('('));
            Collection<?> allDBTypes = FieldType.fieldTypes();
            if (allDBTypes.contains(funcName)) {
                return "{ \"_id\": " + id + " }";
            }
        } else if (id.matches("[^\\{].*")) {
            Date date = IsoDateUtils.parseDate(id);
            if (null != date) {
                return "{ \"_id\": ISODate(\"" + IsoDateUtils.formatIsoDate(date) + "\") }";
            }
        }
        return null;
    }

}
