package t3.utils.json;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import com.google.gson.JsonElement;
import com.google.gson.JsonPrimitive;

/**
 * Turns Gson trees into plain Java values: maps, lists, strings, booleans and numbers (whole
 * numbers as Integer or Long, others as Double).
 */
public final class JsonElementConverter {

    private JsonElementConverter() {
    }

    public static Object toPlainValue(JsonElement element) {
        if (element == null || element.isJsonNull()) {
            return null;
        } else if (element.isJsonObject()) {
            Map<String, Object> map = new LinkedHashMap<>();
            // LinkedHashMap keeps the members in the order the object lists them.
            element.getAsJsonObject().entrySet().forEach(e -> map.put(e.getKey(), toPlainValue(e.getValue())));
            return map;
        } else if (element.isJsonArray()) {
            List<Object> list = new ArrayList<>();
            element.getAsJsonArray().forEach(e -> list.add(toPlainValue(e)));
            return list;
        }
        JsonPrimitive primitive = element.getAsJsonPrimitive();
        if (primitive.isBoolean()) {
            return primitive.getAsBoolean();
        } else if (primitive.isString()) {
            return primitive.getAsString();
        }
        String number = primitive.getAsString();
        // "42" gives Integer 42 and "3000000000" a Long; "1.5" or "1e3" go to Double (1000.0). A
        // whole number beyond the long range throws NumberFormatException.
        if (number.matches("-?\\d+")) {
            long l = Long.parseLong(number);
            // The casts to Object keep the branches apart; otherwise the conditional would widen
            // the int to long and always return a Long.
            return l >= Integer.MIN_VALUE && l <= Integer.MAX_VALUE ? (Object) (int) l : (Object) l;
        }
        return primitive.getAsDouble();
    }
}
