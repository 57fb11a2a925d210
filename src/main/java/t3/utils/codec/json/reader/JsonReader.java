package t3.utils.codec.json.reader;

import java.nio.ByteBuffer;
import java.time.Instant;
import java.time.LocalDate;
import java.time.OffsetDateTime;
import java.time.ZoneOffset;
import java.time.format.DateTimeParseException;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Date;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;
import java.util.UUID;
import java.util.regex.Pattern;

import org.apache.commons.math3.util.Pair;
import org.bson.BsonRegularExpression;
import org.bson.BsonTimestamp;
import org.bson.BsonUndefined;
import org.bson.Document;
import org.bson.types.Binary;
import org.bson.types.Code;
import org.bson.types.CodeWithScope;
import org.bson.types.Decimal128;
import org.bson.types.MaxKey;
import org.bson.types.MinKey;
import org.bson.types.ObjectId;
import org.bson.types.Symbol;

import com.mongodb.DBRef;

import app.utils.document.ArrayField;
import app.utils.document.Document2;
import t3.utils.codec.DocumentConverter;
import t3.utils.codec.UuidByteOrder;
import t3.utils.store.IdFormat;
import t3.utils.jsoneditor.InvalidJsonException;

/**
 * Reads mongo shell and JSON text (strict, extended and shell syntax) into documents: quoted or
 * bare keys, comments, shell constructors such as ObjectId("..."), ISODate("..."), NumberLong(1),
 * Timestamp(1, 2), BinData(0, "..."), UUID("..."), /regex/flags, and the $-keyed extended JSON
 * forms such as { "$oid" : "..." }. With strict set, only white space and comments may follow
 * the value.
 */
public class JsonReader {

    /** How UUID("...") values are read; set by {@link #configure(IdFormat)}. */
    private static volatile IdFormat uuidFormat = IdFormat.RAW;

    private String text;
    private int pos;
    /** Names of variables the text refers to, collected while reading with names; else null. */
    private Set<String> names;

    /**
     * Reads one document in which bare names may stand for values (shell variables); each such
     * value is kept as JavaScript code naming the variable. The pair holds the names and the
     * document.
     */
    public Pair parseWithNames(String input, boolean strict, boolean bareKeys) throws InvalidJsonException {
        names = new LinkedHashSet<>();
        try {
            Document2 document = parse(input, strict);
            return new Pair(names, document);
        } finally {
            names = null;
        }
    }

    /** True when the text (after white space) starts a document. */
    public boolean isObjectText(String input) {
        return input != null && input.trim().startsWith("{");
    }

    /** Checks that the text reads as one document; throws the syntax error when it does not. */
    public void validateText(String input, boolean strict) throws InvalidJsonException {
        parse(input, strict);
    }

    /** Reads one document. */
    public Document2 parse(String input, boolean strict) throws InvalidJsonException {
        begin(input, 0);
        skipSpace();
        Object value = readValue();
        if (!(value instanceof Document)) {
            throw error("A document { ... } was expected");
        }
        if (strict) {
            expectEnd();
        }
        return DocumentConverter.toStrictObject((Document) value);
    }

    public Document2 read(String input, boolean strict) throws InvalidJsonException {
        return parse(input, strict);
    }

    public Document2 parseText(String input, boolean strict) throws InvalidJsonException {
        return parse(input, strict);
    }

    /** Reads one document; the filter query flag changes nothing in how the text is read. */
    public Document2 readFiltered(String input, boolean strict, boolean filtering) throws InvalidJsonException {
        return parse(input, strict);
    }

    /** Reads one document; bare keys, single quotes and comments are always accepted. */
    public Document2 readLenient(String input, boolean strict, boolean bareKeys, boolean comments) throws InvalidJsonException {
        return parse(input, strict);
    }

    public Document2 readWithOptions(String input, boolean strict, boolean bareKeys, boolean comments) throws InvalidJsonException {
        return parse(input, strict);
    }

    /**
     * Reads the document that starts at or after the given index. The pair holds the index just
     * past the closing brace and the document; the document is null when no '{' follows.
     */
    public Pair readDocument(String input, int startIndex, boolean strict) throws InvalidJsonException {
        int start = input.indexOf('{', startIndex);
        if (start < 0) {
            return new Pair(startIndex, null);
        }
        begin(input, start);
        Document document = (Document) readValue();
        return new Pair(pos, DocumentConverter.toStrictObject(document));
    }

    /** As readDocument, for an array starting with '['. */
    public Pair readArray(String input, int startIndex, boolean strict) throws InvalidJsonException {
        int start = input.indexOf('[', startIndex);
        if (start < 0) {
            return new Pair(startIndex, null);
        }
        begin(input, start);
        List list = (List) readValue();
        ArrayField array = DocumentConverter.fromList(list);
        return new Pair(pos, array);
    }

    /** Reads any one value (document, array or scalar) as a BSON value. */
    public Object readValue(String input) throws InvalidJsonException {
        begin(input, 0);
        skipSpace();
        Object value = readValue();
        expectEnd();
        return value;
    }

    private void begin(String input, int start) throws InvalidJsonException {
        if (input == null) {
            throw new InvalidJsonException("No text to read", 1, 1, 0);
        }
        this.text = input;
        this.pos = start;
    }

    private void expectEnd() throws InvalidJsonException {
        skipSpace();
        if (pos < text.length()) {
            throw error("Unexpected text after the end");
        }
    }

    private Object readValue() throws InvalidJsonException {
        skipSpace();
        if (pos >= text.length()) {
            throw error("Unexpected end of text");
        }
        char c = text.charAt(pos);
        if (c == '{') {
            return convertExtended(readObject());
        } else if (c == '[') {
            return readList();
        } else if (c == '"' || c == '\'') {
            return readString();
        } else if (c == '/') {
            return readRegex();
        } else if (c == '-' || c == '+' || c == '.' || Character.isDigit(c)) {
            return readNumber();
        } else if (Character.isJavaIdentifierStart(c)) {
            return readWord();
        }
        throw error("Unexpected character '" + c + "'");
    }

    private Document readObject() throws InvalidJsonException {
        expect('{');
        Document document = new Document();
        skipSpace();
        if (peek() == '}') {
            pos++;
            return document;
        }
        while (true) {
            skipSpace();
            String key;
            char c = peek();
            if (c == '"' || c == '\'') {
                key = readString();
            } else {
                key = readName();
            }
            skipSpace();
            expect(':');
            document.put(key, readValue());
            skipSpace();
            c = peek();
            if (c == ',') {
                pos++;
                skipSpace();
                if (peek() == '}') {
                    pos++;
                    return document;
                }
            } else if (c == '}') {
                pos++;
                return document;
            } else {
                throw error("',' or '}' expected");
            }
        }
    }

    private List<Object> readList() throws InvalidJsonException {
        expect('[');
        List<Object> list = new ArrayList<>();
        skipSpace();
        if (peek() == ']') {
            pos++;
            return list;
        }
        while (true) {
            list.add(readValue());
            skipSpace();
            char c = peek();
            if (c == ',') {
                pos++;
                skipSpace();
                if (peek() == ']') {
                    pos++;
                    return list;
                }
            } else if (c == ']') {
                pos++;
                return list;
            } else {
                throw error("',' or ']' expected");
            }
        }
    }

    private String readString() throws InvalidJsonException {
        char quote = text.charAt(pos++);
        StringBuilder sb = new StringBuilder();
        while (pos < text.length()) {
            char c = text.charAt(pos++);
            if (c == quote) {
                return sb.toString();
            } else if (c == '\\') {
                if (pos >= text.length()) {
                    break;
                }
                char e = text.charAt(pos++);
                switch (e) {
                    case 'n': sb.append('\n'); break;
                    case 'r': sb.append('\r'); break;
                    case 't': sb.append('\t'); break;
                    case 'b': sb.append('\b'); break;
                    case 'f': sb.append('\f'); break;
                    case 'u':
                        if (pos + 4 > text.length()) {
                            throw error("Bad unicode escape");
                        }
                        try {
                            sb.append((char) Integer.parseInt(text.substring(pos, pos + 4), 16));
                        } catch (NumberFormatException ex) {
                            throw error("Bad unicode escape");
                        }
                        pos += 4;
                        break;
                    default: sb.append(e);
                }
            } else {
                sb.append(c);
            }
        }
        throw error("Unterminated string");
    }

    private String readName() throws InvalidJsonException {
        int start = pos;
        while (pos < text.length() && (Character.isJavaIdentifierPart(text.charAt(pos)) || text.charAt(pos) == '.')) {
            pos++;
        }
        if (start == pos) {
            throw error("Field name expected");
        }
        return text.substring(start, pos);
    }

    private Object readNumber() throws InvalidJsonException {
        int start = pos;
        if (peek() == '-' || peek() == '+') {
            pos++;
            if (text.startsWith("Infinity", pos)) {
                pos += 8;
                return text.charAt(start) == '-' ? Double.NEGATIVE_INFINITY : Double.POSITIVE_INFINITY;
            }
        }
        boolean decimal = false;
        while (pos < text.length()) {
            char c = text.charAt(pos);
            if (Character.isDigit(c)) {
                pos++;
            } else if (c == '.' || c == 'e' || c == 'E' || ((c == '-' || c == '+') && (text.charAt(pos - 1) == 'e' || text.charAt(pos - 1) == 'E'))) {
                decimal = true;
                pos++;
            } else {
                break;
            }
        }
        String number = text.substring(start, pos);
        try {
            if (!decimal) {
                long l = Long.parseLong(number.startsWith("+") ? number.substring(1) : number);
                return l >= Integer.MIN_VALUE && l <= Integer.MAX_VALUE ? (Object) (int) l : (Object) l;
            }
            return Double.parseDouble(number);
        } catch (NumberFormatException e) {
            try {
                return Double.parseDouble(number);
            } catch (NumberFormatException e2) {
                throw error("Bad number '" + number + "'");
            }
        }
    }

    private Object readRegex() throws InvalidJsonException {
        pos++;
        StringBuilder pattern = new StringBuilder();
        boolean inClass = false;
        while (true) {
            if (pos >= text.length()) {
                throw error("Unterminated regular expression");
            }
            char c = text.charAt(pos++);
            if (c == '\\' && pos < text.length()) {
                pattern.append(c).append(text.charAt(pos++));
                continue;
            }
            if (c == '[') {
                inClass = true;
            } else if (c == ']') {
                inClass = false;
            } else if (c == '/' && !inClass) {
                break;
            }
            pattern.append(c);
        }
        int start = pos;
        while (pos < text.length() && Character.isLetter(text.charAt(pos))) {
            pos++;
        }
        return regex(pattern.toString(), text.substring(start, pos));
    }

    private static Object regex(String pattern, String options) {
        int flags = 0;
        for (char f : options.toCharArray()) {
            switch (f) {
                case 'i': flags |= Pattern.CASE_INSENSITIVE; break;
                case 'm': flags |= Pattern.MULTILINE; break;
                case 's': flags |= Pattern.DOTALL; break;
                case 'u': flags |= Pattern.UNICODE_CASE; break;
                case 'x': flags |= Pattern.COMMENTS; break;
                default: return new BsonRegularExpression(pattern, options);
            }
        }
        try {
            return Pattern.compile(pattern, flags);
        } catch (RuntimeException e) {
            return new BsonRegularExpression(pattern, options);
        }
    }

    /** Keywords and shell constructors such as ObjectId("..."), with or without "new". */
    private Object readWord() throws InvalidJsonException {
        String word = readName();
        if (word.equals("new")) {
            skipSpace();
            word = readName();
        }
        switch (word) {
            case "true": return true;
            case "false": return false;
            case "null": return null;
            case "undefined": return new BsonUndefined();
            case "NaN": return Double.NaN;
            case "Infinity": return Double.POSITIVE_INFINITY;
            default:
        }
        skipSpace();
        List<Object> args = new ArrayList<>();
        if (peek() == '(') {
            pos++;
            skipSpace();
            if (peek() == ')') {
                pos++;
            } else {
                while (true) {
                    args.add(readValue());
                    skipSpace();
                    char c = peek();
                    pos++;
                    if (c == ')') {
                        break;
                    } else if (c != ',') {
                        throw error("',' or ')' expected");
                    }
                }
            }
        } else if (!word.equals("MinKey") && !word.equals("MaxKey")) {
            if (names != null) {
                names.add(word);
                return new Code(word);
            }
            throw error("Unknown word '" + word + "'");
        }
        return construct(word, args);
    }

    private Object construct(String name, List<Object> args) throws InvalidJsonException {
        try {
            switch (name) {
                case "ObjectId":
                    return args.isEmpty() ? new ObjectId() : new ObjectId((String) args.get(0));
                case "ISODate":
                case "Date":
                    if (args.isEmpty()) {
                        return new Date();
                    }
                    return args.get(0) instanceof Number ? new Date(((Number) args.get(0)).longValue()) : parseDate((String) args.get(0));
                case "NumberInt":
                case "Int32":
                    return Integer.parseInt(args.get(0).toString().trim());
                case "NumberLong":
                case "Long":
                    return args.get(0) instanceof Number ? ((Number) args.get(0)).longValue() : Long.parseLong(args.get(0).toString().trim());
                case "NumberDecimal":
                case "Decimal128":
                    return Decimal128.parse(args.get(0).toString());
                case "Double":
                    return ((Number) args.get(0)).doubleValue();
                case "Timestamp":
                    if (args.size() == 1 && args.get(0) instanceof Document) {
                        Document ts = (Document) args.get(0);
                        return new BsonTimestamp(((Number) ts.get("t")).intValue(), ((Number) ts.get("i")).intValue());
                    }
                    return new BsonTimestamp(((Number) args.get(0)).intValue(), ((Number) args.get(1)).intValue());
                case "BinData":
                    return new Binary(((Number) args.get(0)).byteValue(), Base64.getDecoder().decode((String) args.get(1)));
                case "UUID":
                    UUID uuid = UUID.fromString((String) args.get(0));
                    ByteBuffer bytes = ByteBuffer.allocate(16);
                    bytes.putLong(uuid.getMostSignificantBits()).putLong(uuid.getLeastSignificantBits());
                    return uuidBinary(bytes.array());
                case "MinKey":
                    return new MinKey();
                case "MaxKey":
                    return new MaxKey();
                case "Symbol":
                    return new Symbol((String) args.get(0));
                case "Code":
                case "CodeWScope":
                    return args.size() > 1 ? new CodeWithScope((String) args.get(0), (Document) args.get(1)) : new Code((String) args.get(0));
                case "DBRef":
                    return args.size() > 2 ? new DBRef((String) args.get(2), (String) args.get(0), args.get(1))
                            : new DBRef((String) args.get(0), args.get(1));
                case "RegExp":
                    return regex((String) args.get(0), args.size() > 1 ? (String) args.get(1) : "");
                default:
                    throw error("Unknown function '" + name + "'");
            }
        } catch (InvalidJsonException e) {
            throw e;
        } catch (RuntimeException e) {
            throw error("Bad arguments for " + name + ": " + e.getMessage());
        }
    }

    /**
     * Sets how UUID("...") values are read: RAW gives the standard binary (subtype 4), the driver
     * orders give a legacy binary (subtype 3) with the bytes in that driver's order.
     */
    public static void configure(IdFormat format) {
        uuidFormat = format == null ? IdFormat.RAW : format;
    }

    private static Binary uuidBinary(byte[] bytes) {
        switch (uuidFormat) {
            case CSUUID:
                UuidByteOrder.reverseCsuuidBytes(bytes);
                return new Binary((byte) 3, bytes);
            case JUUID:
                UuidByteOrder.reverseJuuidBytes(bytes);
                return new Binary((byte) 3, bytes);
            case PYUUID:
                return new Binary((byte) 3, bytes);
            default:
                return new Binary((byte) 4, bytes);
        }
    }

    private static Date parseDate(String iso) {
        try {
            return Date.from(OffsetDateTime.parse(iso).toInstant());
        } catch (DateTimeParseException e) {
            try {
                return Date.from(Instant.parse(iso));
            } catch (DateTimeParseException e2) {
                return Date.from(LocalDate.parse(iso).atStartOfDay(ZoneOffset.UTC).toInstant());
            }
        }
    }

    /** Turns the $-keyed extended JSON forms into their values; other documents stay as they are. */
    private Object convertExtended(Document d) throws InvalidJsonException {
        if (d.isEmpty() || !d.keySet().iterator().next().startsWith("$")) {
            return d;
        }
        try {
            if (d.size() == 1) {
                String key = d.keySet().iterator().next();
                Object v = d.get(key);
                switch (key) {
                    case "$oid": return new ObjectId((String) v);
                    case "$numberInt": return Integer.parseInt(v.toString());
                    case "$numberLong": return Long.parseLong(v.toString());
                    case "$numberDecimal": return Decimal128.parse(v.toString());
                    case "$numberDouble": return Double.parseDouble(v.toString());
                    case "$symbol": return new Symbol((String) v);
                    case "$code": return new Code((String) v);
                    case "$minKey": return new MinKey();
                    case "$maxKey": return new MaxKey();
                    case "$undefined": return new BsonUndefined();
                    case "$date":
                        if (v instanceof Number) {
                            return new Date(((Number) v).longValue());
                        } else if (v instanceof Long) {
                            return new Date((Long) v);
                        }
                        return v instanceof String ? parseDate((String) v) : d;
                    case "$timestamp":
                        Document ts = (Document) v;
                        return new BsonTimestamp(((Number) ts.get("t")).intValue(), ((Number) ts.get("i")).intValue());
                    case "$regularExpression":
                        Document re = (Document) v;
                        return regex(re.getString("pattern"), re.getString("options"));
                    case "$binary":
                        if (v instanceof Document) {
                            Document bin = (Document) v;
                            return new Binary((byte) Integer.parseInt(bin.getString("subType"), 16),
                                    Base64.getDecoder().decode(bin.getString("base64")));
                        }
                        return d;
                    default:
                        return d;
                }
            } else if (d.size() == 2) {
                if (d.containsKey("$regex") && d.containsKey("$options")) {
                    return regex(d.getString("$regex"), d.getString("$options"));
                } else if (d.containsKey("$binary") && d.containsKey("$type")) {
                    return new Binary((byte) Integer.parseInt(d.get("$type").toString(), 16),
                            Base64.getDecoder().decode(d.getString("$binary")));
                } else if (d.containsKey("$code") && d.containsKey("$scope")) {
                    return new CodeWithScope(d.getString("$code"), (Document) d.get("$scope"));
                }
            }
        } catch (RuntimeException e) {
            throw error("Bad extended JSON value: " + e.getMessage());
        }
        return d;
    }

    private void skipSpace() {
        while (pos < text.length()) {
            char c = text.charAt(pos);
            if (Character.isWhitespace(c)) {
                pos++;
            } else if (text.startsWith("//", pos)) {
                int end = text.indexOf('\n', pos);
                pos = end < 0 ? text.length() : end + 1;
            } else if (text.startsWith("/*", pos)) {
                int end = text.indexOf("*/", pos + 2);
                pos = end < 0 ? text.length() : end + 2;
            } else {
                return;
            }
        }
    }

    private char peek() {
        return pos < text.length() ? text.charAt(pos) : '\0';
    }

    private void expect(char c) throws InvalidJsonException {
        if (peek() != c) {
            throw error("'" + c + "' expected");
        }
        pos++;
    }

    private InvalidJsonException error(String message) {
        int line = 1;
        int column = 1;
        for (int i = 0; i < Math.min(pos, text.length()); i++) {
            if (text.charAt(i) == '\n') {
                line++;
                column = 1;
            } else {
                column++;
            }
        }
        return new InvalidJsonException(message, line, column, pos);
    }
}
