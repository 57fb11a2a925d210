package t3.utils.export.csv;

import java.time.Instant;
import java.time.ZoneId;
import java.time.format.DateTimeFormatter;
import java.time.format.DateTimeFormatterBuilder;
import java.time.format.DateTimeParseException;
import java.time.temporal.ChronoField;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.commons.math3.util.Pair;
import org.bson.types.Decimal128;
import org.bson.types.ObjectId;

import app.utils.FieldTypeResolver;
import app.utils.document.FieldType;
import t3.utils.export.ColumnType;
import t3.utils.export.CsvDateFormat;
import t3.utils.export.formatoptions.CsvOptions.EmptyFieldImportStrategy;
import t3.utils.jsoneditor.IsoDateParser;
import t3.utils.dates.DateFormatFactory;

/**
 * Infers a column type from its raw CSV strings and converts cell text to typed values, with every
 * converter falling back to a string on failure.
 */
public class TypeInference {

    //---------------------ADDING STATICS FOR LOCALE/YMD/DMY ----------------------------------
    private static final List<DateTimeFormatter> localeFormats = createUtcParsers("UTC");
    private static final List<DateTimeFormatter> mdyFormats = buildFormats("M", "d", "yyyy", '-', '/', '.');
    private static final List<DateTimeFormatter> dmyFormats = buildFormats("d", "M", "yyyy", '-', '/', '.');
    private static final List<DateTimeFormatter> ymdFormats = buildFormats("yyyy", "M", "d", '-', '/', '.');
    private static final List<DateTimeFormatter> mydFormats = buildFormats("M", "yyyy", "d", '-', '/', '.');
    private static final List<DateTimeFormatter> dymFormats = buildFormats("d", "yyyy", "M", '-', '/', '.');
    private static final List<DateTimeFormatter> ydmFormats = buildFormats("yyyy", "d", "M", '-', '/', '.');

    /**
     * Parsing Utils
     **/

    private static Instant parseInstant(String txt, DateTimeFormatter df) {
        try {
            // Instant::from needs a zone or offset, so a formatter without a zone throws here and
            // the value counts as unparsable.
            return df.parse(txt, Instant::from);
        } catch (DateTimeParseException ignored) {
            return null;
        }
    }

    /**
     * Formatters are tried in list order and the first success wins, so the order set in
     * buildFormats decides which reading of an ambiguous value is kept.
     */
    private static Instant parseWithAny(String txt, List<DateTimeFormatter> formatters) {
        for (DateTimeFormatter formatter : formatters) {
            Instant i = parseInstant(txt, formatter);
            if (i != null) return i;
        }
        return null;
    }

    /**
     * Returns true if a date is able to be parsed given a list of DateTimeFormatters containing a list of valid format strings.
     *
     * @param txt        the text to parse
     * @param formatters a List of formatters
     * @return true if the date can be parsed with any formatter, false otherwise.
     */
    private static boolean canParseDate(final String txt, final List<DateTimeFormatter> formatters) {
        return parseWithAny(txt, formatters) != null;
    }

    /**
     * Detects the type of an array of Strings by checking every value against a list of formatters.
     * It is used to detect locale, YMD, MDY, DMY and the other date orders.
     *
     * @param column     The column we want to identify the type.
     * @param dateFormat The formatter used to identify the type.
     * @return true if a column type is a date and match with the formatter we passed, false otherwise.
     */
    private static boolean allDatesMatch(final String[] column, final List<DateTimeFormatter> dateFormat) {
        try {
            int valid = 0;
            for (int i = 0; i < column.length; i++) {
                //skip over empty values (incomplete rows);
                if (column[i].isEmpty()) {
                }
                else if (canParseDate(column[i], dateFormat)) {
                    valid++;
                } else return false;
            }
            // Requiring at least one parsed value stops a column of only empty cells from being
            // typed as a date.
            return valid > 0;


        } catch (final NumberFormatException e) {
            return false;
        }
    }

    /**
     * Detects if values of a column are ISO date;
     *
     * @param col The column we want to identify the type.
     * @return true if a column type is an ISO date, false otherwise.
     */
    private static boolean allIsoDates(final String[] col) {
        int valid = 0;
        for (String colVal : col) {
            //skip over empty values (incomplete rows);
            if (colVal.isEmpty()) {
            }
            else if (IsoDateParser.parse(colVal) != null) {
                valid++;
            } else return false;

        }
        return valid > 0;
    }

    private static Optional<FieldType> findExplicitType(String[] values) {
        return FieldTypeResolver.resolve(values).map(FieldTypeResolver::toFieldType);
    }


    /**
     * Detects the type of an array of Strings
     *
     * @param col The array we want to identify the type.
     * @return the inferred column type.
     */
    public static ColumnType inferType(final String[] col) {
        Optional<FieldType> res = findExplicitType(col);

        // The order of checks is significant: the first match wins, so an all-blank column, for
        // which every check returns false, ends up as STRING.
        if (res.isPresent())
            return ColumnType.valueOf(res.get());

        else if (allObjectIds(col))
            return ColumnType.OBJECTID;

        else if(allBooleans(col))
            return ColumnType.BOOLEAN;

        else if (allIsoDates(col))
            return ColumnType.DATE_ISO;

        else if (allDatesMatch(col, localeFormats))
            return ColumnType.DATE_LOCALE;

        else if (allDatesMatch(col, mdyFormats))
            return ColumnType.DATE_MDY;

        else if (allDatesMatch(col, dmyFormats))
            return ColumnType.DATE_DMY;

        else if (allDatesMatch(col, ymdFormats))
            return ColumnType.DATE_YMD;

        else if(allDatesMatch(col, mydFormats))
            return ColumnType.DATE_MYD;

        else if(allDatesMatch(col, dymFormats))
            return ColumnType.DATE_DYM;

        else if(allDatesMatch(col, ydmFormats))
            return ColumnType.DATE_YDM;

        else return ColumnType.STRING;
    }


    private static boolean allObjectIds(final String[] col) {
        int valid = 0;
        for (int i = 0; i < col.length; i++) {

            //skip over empty values (incomplete rows);
            if (col[i].isEmpty()) {
            }
            else if (tryParseAsObjectId(col[i])) {
                valid++;
            } else return false;
        }
        return valid > 0;
    }

    private static boolean tryParseAsObjectId(final String s) {
        try {
            // The ObjectId constructor rejects text that is not a valid hex id, so constructing
            // one is used as the test.
            new ObjectId(s);
            return true;
        } catch (final IllegalArgumentException exception) {
            return false;
        }
    }

    /**
     * Detects if values of a column are boolean ('false' or 'true');
     *
     * @param col The column we want to identify the type.
     * @return true if a column type is a boolean, false otherwise.
     */
    private static boolean allBooleans(final String[] col) {
        int valid = 0;
        for (int i = 0; i < col.length; i++) {
            //skip over empty values (incomplete rows);
            if (col[i].isEmpty()) ;
            else if (col[i].toLowerCase().equals("false") || col[i].toLowerCase().equals("true")) {
                valid++;
            } else return false;
        }
        return valid > 0;
    }

    /**
     * Builds date formatters for the given field order, four for each separator.
     */
    private static List<DateTimeFormatter> buildFormats(String a, String b, String c, char... sep) {
        List<DateTimeFormatter> formats = new ArrayList<>();
        for(char s : sep) {
            // For example, "M", "d", "yyyy" with '/' gives "M/d/yyyy". Single-letter fields accept
            // both one and two digits.
            String fr = a + s + b + s + c;

            formats.add(DateFormatFactory.patternFormatter(fr));
            formats.add(DateFormatFactory.patternTimeFormatter(fr));
            formats.add(DateFormatFactory.patternTimeZoneFormatter(fr));

            // This variant fills in midnight, and withZone supplies UTC, so a date-only value can
            // still become an Instant.
            formats.add(new DateTimeFormatterBuilder().appendPattern(fr)
                    .parseDefaulting(ChronoField.HOUR_OF_DAY, 0)
                    .parseDefaulting(ChronoField.MINUTE_OF_HOUR, 0)
                    .parseDefaulting(ChronoField.SECOND_OF_MINUTE, 0)
                    .toFormatter().withZone(ZoneId.of("UTC")));
        }

        // Each list holds 4 formatters per separator, so three separators give 12. The list is
        // shared statically, so it is made unmodifiable.
        return Collections.unmodifiableList(formats);
    }

    private static List<DateTimeFormatter> createUtcParsers(String utc) {
        List<DateTimeFormatter> formats = new ArrayList<>();

        formats.add(DateFormatFactory.localeShortFormatter(utc));
        formats.add(DateFormatFactory.localeMediumFormatter(utc));
        formats.add(DateFormatFactory.localeLongFormatter(utc));
        formats.add(DateFormatFactory.localeFullFormatter(utc));

        return Collections.unmodifiableList(formats);
    }

    /**
     * Transforms an original string to an object, parsing it with his appropriate type.
     *
     * @param colType Enum that represents type of the column.
     * @param orig    The original String that has to be parsed.
     * @return the resulting type and value, or the original String if parsing fails.
     */
    public static Pair<FieldType, Object> parseValue(final ColumnType colType, final String orig) {

        try {
            FieldType type = colType.type;

            if (type == FieldType.NUMBER)
                return new Pair<>(FieldType.NUMBER, Double.parseDouble(orig));

            if (type == FieldType.NUMBER_INT)
                return new Pair<>(FieldType.NUMBER_INT, Integer.parseInt(orig));

            if (type == FieldType.NUMBER_LONG)
                return new Pair<>(FieldType.NUMBER_LONG, Long.parseLong(orig));

            if (type == FieldType.NUMBER_DECIMAL)
                return new Pair<>(FieldType.NUMBER_DECIMAL, Decimal128.parse(orig));

            if (type == FieldType.BOOLEAN)
                return new Pair<>(FieldType.BOOLEAN, Boolean.parseBoolean(orig));

            if (type == FieldType.DATE) {
                Instant d;
                if (CsvDateFormat.DATE_ISO.equals(colType.hint)) {
                    d = IsoDateParser.parse(orig);
                } else {
                    // An unrecognised hint gives an empty formatter list, so the date stays null
                    // and the value is imported as a string.
                    d = parseWithAny(orig, formatsFor(colType.hint));
                }
                if (d != null) {
                    return new Pair<>(FieldType.DATE, Date.from(d));
                } else {
                    // Dates that cannot be parsed are imported as strings.
                    return new Pair<>(FieldType.STRING, orig);
                }
            }

            if (type == FieldType.OBJECT_ID)
                return new Pair<>(FieldType.OBJECT_ID, new ObjectId(orig));

        } catch (Exception e) {
            // Any parsing failure falls back to importing the value as a string
            return new Pair<>(FieldType.STRING, orig);

        }
        return new Pair<>(FieldType.STRING, orig);
    }

    public static Optional<Pair<FieldType, Object>> parseField(final ColumnType type, final String orig, EmptyFieldImportStrategy emptyFieldStrategy){
        // Empty cells never reach parseValue. The strategy decides whether they become a value or
        // are left out (an empty Optional).
        if (orig.isEmpty())
            return emptyFieldStrategy.makePair();
        else
            return Optional.of(parseValue(type, orig));
    }

    private static List<DateTimeFormatter> formatsFor(CsvDateFormat type) {
        if (CsvDateFormat.DATE_MDY.equals(type))
            return mdyFormats;
        else if (CsvDateFormat.DATE_DMY.equals(type))
            return dmyFormats;
        else if (CsvDateFormat.DATE_YMD.equals(type))
            return ymdFormats;
        else if(CsvDateFormat.DATE_MYD.equals(type))
            return mydFormats;
        else if(CsvDateFormat.DATE_DYM.equals(type))
            return dymFormats;
        else if(CsvDateFormat.DATE_YDM.equals(type))
            return ydmFormats;
        else if (CsvDateFormat.DATE_LOCALE.equals(type))
            return localeFormats;
        else return Collections.emptyList();
    }

    // Maps each header prefix to the indexes of its numbered child headers,
    // kept only when the child numbers run contiguously from 0
    protected static Map<String, Map<Integer, Integer>> buildFieldIndexes(List<String> headers) {
        String[] fieldKeys;
        Map<String, Map<Integer, Integer>> fieldIndexes = new HashMap<>();

        for (String header : headers) {
            Collection<String> fields = prefixesOf(header);
            if (fields.isEmpty())
                continue;

            // A header like "a.b.c" yields the prefixes "a" and "a.b", and each is tracked once.
            fieldKeys = fields.toArray(new String[0]);

            for (String field: fieldKeys) {
                // Don't track prefixes more than once
                if (fieldIndexes.containsKey(field))
                    continue;
                Map<Integer, Integer> indexes = indexChildren(field, headers);
                // do not track if non-contiguous
                if (isContiguous(indexes))
                    fieldIndexes.put(field, indexes);
            }
        }
        return fieldIndexes;
    }

    protected static Map<Integer, Integer> indexChildren(String parent, List<String> headers) {
        HashMap<Integer, Integer> map = new HashMap<>();
        int idx = 0;
        // Group 2 is the first path segment after the parent, for example "0" in "0.x".
        Pattern p = Pattern.compile("(^)([^\\.]+)(\\.|$)");

        for (String header : headers) {
            try {
                // The trailing "." in the check keeps "ab.0" from counting as a child of "a".
                if (header.startsWith(parent + ".") && header.length() > parent.length()) {
                    Matcher m = p.matcher(header.substring(parent.length() + 1, header.length()));
                    if (m.find()) {
                        // The value is the header's position in the full list. A later header with
                        // the same child number overwrites the earlier one.
                        map.put(Integer.parseInt(m.group(2)), idx);
                    }
                }
            } catch (NumberFormatException e) {
                // A single non-numeric child segment discards the whole map, so the prefix is
                // treated as an ordinary field and not an array.
                return new HashMap<>();
            }
            idx += 1;
        }
        return map;
    }

    protected static Boolean isContiguous(Map<Integer, Integer> map) {
        if (map == null || map.isEmpty()) return false;

        Set<Integer> keys = map.keySet();
        // Keys must be exactly 0..size-1. For example, {0,1,2} passes, while {1,2} and {0,2} fail.
        for (Integer i = 0; i < keys.size(); i += 1) {
            if (!keys.contains(i)) return false;
        }
        return true;
    }

    protected static List<String> prefixesOf(String s) {
        ArrayList<String> prefixes = new ArrayList<>();
        // Prefixes are returned shortest first, one for every '.', including an empty prefix when
        // the text starts with '.'.
        for (int i = 0; i < s.length(); i += 1) {
            if (s.charAt(i) == '.') {
                prefixes.add(s.substring(0, i));
            }
        }
        return prefixes;
    }

    public static boolean hasNoConflicts(List<String> headers) {
        if (headers == null) return true;
        Set<String> childPrefixes = new HashSet<>();
        Set<String> fields = new HashSet<>();
        for (String h : headers) {
            // leading or trailing '.' are invalid
            if (h.endsWith(".") || h.startsWith(".")) return false;
            // if it's already a prefix of another field, or a duplicate field
            if (childPrefixes.contains(h) || fields.contains(h)) return false;

            for (String prefix : prefixesOf(h)) {
                // A prefix ending in '.' can only come from consecutive dots such as "a..b".
                if (prefix.endsWith(".")) return false;
                // Covers the opposite order, for example "a.b" after "a".
                if(fields.contains(prefix)) return false;
                childPrefixes.add(prefix);
            }
            fields.add(h);
        }
        return true;
    }

    static String joinRange(String[] arr, int start, int end){
        // End is inclusive: joinRange({"a","b","c"}, 0, 1) returns "a.b". Start must not be
        // negative.
        if(end >= arr.length)
            throw new IndexOutOfBoundsException("Array is smaller than end index");

        String res ="";
        for(int i = start; i < end; i++)
            res += arr[i] + ".";
        return res + arr[end];
    }

    static String addColumnIndexes(String filter){
        StringBuilder res = new StringBuilder();

        // Expects text shaped like `"key": ... in [h1, h2, ...]`. The key ends one character
        // before " in [", and the list stops two characters before the last "]".
        String key = filter.substring(filter.indexOf("\"")+1, filter.indexOf(" in [")-1).trim();
        String tmp = filter.substring(filter.indexOf("in [")+4, filter.lastIndexOf("]")-2);
        List<String> header = Arrays.asList(tmp.split(","));
        List<Integer> matchingIdx = new ArrayList<>();

        // column indexes are 1-based
        for (int i = 0; i < header.size(); i++) {
            if (key.equals(header.get(i).trim())) {
                // For example, key "b" with the header list "a, b, b" gives the positions [2, 3].
                matchingIdx.add(i+1);
            }
        }
        if (!matchingIdx.isEmpty()) {
            // The first ':' is removed and the "in [" header list is replaced by the matching
            // 1-based column positions. If nothing matches, the filter is returned unchanged.
            res.append(filter.substring(0, filter.indexOf("in [")+3).replaceFirst(":", ""));
            res.append("columns: [");
            for (Integer i : matchingIdx) {
                res.append(i).append(", ");
            }
            // Removes the trailing ", " left after the last index.
            res.delete(res.length() - 2, res.length());
            res.append("]");
            return res.toString();
        }
        return filter;
    }
}
