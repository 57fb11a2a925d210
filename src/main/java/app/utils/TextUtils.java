package app.utils;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.math.BigDecimal;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.time.Instant;
import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.List;
import java.util.Locale;
import java.util.UUID;
import java.util.function.Function;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Collectors;

import org.apache.commons.lang3.StringUtils;
import org.eclipse.jface.viewers.StyledString;
import org.pmw.tinylog.Logger;

/**
 * Text helpers: conversion of values to text, plurals, truncation, number, size and date
 * formatting, and small file and resource reads and writes.
 */
public final class TextUtils {

    private static final String ELLIPSIS = "...";
    private static final String[] SIZE_UNITS = {"B", "KB", "MB", "GB", "TB", "PB"};
    private static final int MAX_PATH_LENGTH = 60;

    private TextUtils() {
    }

    /**
     * The value's text, or "" for null.
     */
    public static String asString(Object value) {
        return value == null ? "" : value.toString();
    }

    /**
     * The value's text, or null for null.
     */
    public static String toText(Object value) {
        if (value instanceof BigDecimal) {
            // toPlainString avoids exponent notation, so 1E+3 gives "1000".
            return ((BigDecimal) value).toPlainString();
        }
        return value == null ? null : value.toString();
    }

    public static String nullToEmpty(String s) {
        return s == null ? "" : s;
    }

    /**
     * The value's text, or "" for null.
     */
    public static String nullToEmpty(Object value) {
        return value == null ? "" : value.toString();
    }

    public static String emptyIfNull(String s) {
        return nullToEmpty(s);
    }

    public static boolean isNullOrEmpty(String s) {
        return s == null || s.isEmpty();
    }

    /**
     * True for null, empty or whitespace-only text.
     */
    public static boolean isEmpty(String s) {
        // Unlike isNullOrEmpty, whitespace-only text counts as empty here.
        return s == null || s.trim().isEmpty();
    }

    /**
     * The English plural of a word: "Collection" gives "Collections", "Index" gives "Indexes" and
     * "Entry" gives "Entries".
     */
    public static String pluralize(String word) {
        if (word == null || word.isEmpty()) {
            return word;
        }
        String lower = word.toLowerCase(Locale.ROOT);
        // A 'y' after a consonant becomes "ies", matching the case of the 'y', so "ENTRY" gives
        // "ENTRIES". After a vowel only 's' is added, so "Key" gives "Keys".
        if (lower.endsWith("y") && lower.length() > 1 && "aeiou".indexOf(lower.charAt(lower.length() - 2)) < 0) {
            return word.substring(0, word.length() - 1) + (Character.isUpperCase(word.charAt(word.length() - 1)) ? "IES" : "ies");
        }
        // Words ending in s, x, ch or sh take "es", so "Match" gives "Matches".
        if (lower.endsWith("s") || lower.endsWith("x") || lower.endsWith("ch") || lower.endsWith("sh")) {
            return word + "es";
        }
        return word + "s";
    }

    /**
     * The plural of the word when plural is true, else the word itself.
     */
    public static String pluralize(String word, boolean plural) {
        return plural ? pluralize(word) : word;
    }

    /**
     * The word in the form for the count: singular for exactly one, plural otherwise (so "0 files").
     */
    public static String pluralize(String word, long count) {
        // Only exactly 1 is singular, so 0 and negative counts take the plural.
        return pluralize(word, count != 1);
    }

    /**
     * The count followed by the word in its form for the count, such as "3 files".
     */
    public static String pluralize(long count, String word) {
        return count + " " + pluralize(word, count);
    }

    /**
     * Cuts the text to at most maxLength characters, ending a cut text with "...".
     */
    public static String truncate(String text, int maxLength) {
        if (text == null || text.length() <= maxLength) {
            return text;
        }
        // When the limit leaves no room for "...", the text is cut without it. ("abcdef", 2) gives
        // "ab", and a negative limit gives "".
        if (maxLength <= ELLIPSIS.length()) {
            return text.substring(0, Math.max(0, maxLength));
        }
        // ("abcdefgh", 6) gives "abc...", exactly maxLength characters.
        return text.substring(0, maxLength - ELLIPSIS.length()) + ELLIPSIS;
    }

    /**
     * A short form of a long name, keeping its start and end.
     */
    public static String shorten(String text) {
        if (text == null || text.length() <= MAX_PATH_LENGTH) {
            return text;
        }
        // keep = (60 - 3) / 2 = 28, so the result is 28 + 3 + 28 = 59 characters.
        int keep = (MAX_PATH_LENGTH - ELLIPSIS.length()) / 2;
        return text.substring(0, keep) + ELLIPSIS + text.substring(text.length() - keep);
    }

    /**
     * A long path shortened to its first folder, "..." and its file name.
     */
    public static String shortenPath(String path) {
        if (path == null || path.length() <= MAX_PATH_LENGTH) {
            return path;
        }
        Path p = Paths.get(path);
        // The root and first folder are kept only when the path has more than one name, so
        // "/home/user/a/b/file.txt" gives "/home/.../file.txt".
        Path root = p.getNameCount() > 1 ? p.getRoot() : null;
        String first = p.getNameCount() > 1 ? p.getName(0).toString() : "";
        String shortened = (root == null ? "" : root.toString()) + first + File.separator + ELLIPSIS + File.separator
                + p.getFileName();
        // Falls back to shorten when this form is not shorter, for example with a very long file
        // name.
        return shortened.length() < path.length() ? shortened : shorten(path);
    }

    public static String formatFileName(String fileName) {
        return shortenPath(fileName);
    }

    /**
     * The file name of a path, or null for none.
     */
    public static String toName(Path path) {
        return path == null ? null : path.toString();
    }

    /**
     * A name with characters that files and folders may not hold replaced by '_'.
     */
    public static String toSafeName(String name) {
        if (name == null) {
            return null;
        }
        // Replaces \ / : * ? " < > | and control characters, then trims. "a/b:c" gives "a_b_c",
        // and a name left empty becomes "_".
        String safe = name.replaceAll("[\\\\/:*?\"<>|\\p{Cntrl}]", "_").trim();
        return safe.isEmpty() ? "_" : safe;
    }

    /**
     * Replaces the trailing characters of the text that are in the given set by the replacement,
     * one for one.
     */
    public static String replaceTrailingChars(String text, String replacement, List<Character> chars) {
        int end = text.length();
        // Each trailing character in the set is replaced by one copy of the replacement. ("ab..",
        // "x", ['.']) gives "abxx".
        while (end > 0 && chars.contains(text.charAt(end - 1))) {
            end--;
        }
        return text.substring(0, end) + StringUtils.repeat(replacement, text.length() - end);
    }

    public static String capitalize(String s) {
        return StringUtils.capitalize(s);
    }

    /**
     * Removes one enclosing pair of single or double quotes.
     */
    public static String unquote(String s) {
        if (s != null && s.length() >= 2) {
            char first = s.charAt(0);
            // Only a matching pair is removed, so 'a" is returned unchanged.
            if ((first == '"' || first == '\'') && s.charAt(s.length() - 1) == first) {
                return s.substring(1, s.length() - 1);
            }
        }
        return s;
    }

    /**
     * Line breaks of any platform made "\n"; null gives "".
     */
    public static String normalizeText(String text) {
        // "\r\n" is replaced first so it becomes one "\n", not two.
        return text == null ? "" : text.replace("\r\n", "\n").replace('\r', '\n');
    }

    public static List<String> split(String text, String regex) {
        // Null or empty text gives an empty list rather than [""]. The returned list can be
        // changed.
        if (text == null || text.isEmpty()) {
            return new ArrayList<>();
        }
        return new ArrayList<>(Arrays.asList(text.split(regex)));
    }

    /**
     * The texts of the items joined by the separator, at most max of them.
     */
    public static String join(String separator, Collection<?> items, int max) {
        // Items beyond max are dropped without a marker, and null items become "null".
        return items.stream().limit(max).map(String::valueOf).collect(Collectors.joining(separator));
    }

    /**
     * The items' texts, as given by the function, joined by ", ".
     */
    public static <T> String join(Collection<T> items, Function<T, String> toText) {
        return items.stream().map(toText).collect(Collectors.joining(", "));
    }

    /**
     * Every match of the regular expression in the text.
     */
    public static List<String> findMatches(String text, String regex) {
        List<String> matches = new ArrayList<>();
        Matcher m = Pattern.compile(regex).matcher(text);
        while (m.find()) {
            matches.add(m.group());
        }
        return matches;
    }

    /**
     * Case-insensitive comparison, with ties broken by case; nulls first.
     */
    public static int compareText(String a, String b) {
        if (a == null || b == null) {
            // Null sorts before any text, and two nulls are equal.
            return a == null ? (b == null ? 0 : -1) : 1;
        }
        int c = a.compareToIgnoreCase(b);
        // Ties are broken by code point, so "Abc" sorts before "abc".
        return c != 0 ? c : a.compareTo(b);
    }

    /**
     * The name followed by its alias in parentheses, when it has an alias other than the name.
     */
    public static String withAlias(String name, String alias) {
        if (StringUtils.isBlank(alias) || alias.equals(name)) {
            return name;
        }
        // The alias comes first, so ("orders", "Orders list") gives "Orders list (orders)".
        return alias + " (" + name + ")";
    }

    public static String displayName(String name, String alias) {
        return withAlias(name, alias);
    }

    /**
     * The name followed by its detail in parentheses, when there is one.
     */
    public static String decorate(String name, Object detail) {
        String d = detail == null ? "" : detail.toString();
        return StringUtils.isBlank(d) ? name : name + " (" + d + ")";
    }

    public static String qualifiedName(String name, Object kind) {
        // The kind is lowercased with the ROOT locale, so the result does not depend on the
        // default locale.
        return decorate(name, kind == null ? null : kind.toString().toLowerCase(Locale.ROOT));
    }

    /**
     * A one-line label from a comment: its first line, trimmed.
     */
    public static String formatLabel(String comment) {
        if (comment == null) {
            return "";
        }
        String line = normalizeText(comment).trim();
        int nl = line.indexOf('\n');
        // Multi-line text keeps its first line and appends " ...", so "first\nsecond" gives "first
        // ...".
        return nl < 0 ? line : line.substring(0, nl).trim() + " " + ELLIPSIS;
    }

    public static String getPlainText(StyledString styled) {
        return styled == null ? "" : styled.getString();
    }

    /**
     * A field name usable as a key of a MongoDB document: dots and a leading '$' are replaced by
     * '_'.
     */
    public static String escapeFieldName(String name) {
        if (name == null) {
            return null;
        }
        String escaped = name.replace('.', '_');
        // Only one leading '$' is replaced, so "$x.y" gives "_x_y".
        return escaped.startsWith("$") ? "_" + escaped.substring(1) : escaped;
    }

    /**
     * The name, or the name with the lowest number appended that none of the taken names holds.
     */
    public static String uniqueName(String name, Collection<String> taken) {
        if (!taken.contains(name)) {
            return name;
        }
        int n = 2;
        // Numbering starts at 2, so the first clash gives "name_2".
        while (taken.contains(name + "_" + n)) {
            n++;
        }
        return name + "_" + n;
    }

    public static String makeUnique(String name, Collection<String> taken) {
        return uniqueName(name, taken);
    }

    public static String idToString(Object id) {
        return id == null ? "" : id.toString();
    }

    public static boolean isUuid(String s) {
        if (s == null) {
            return false;
        }
        try {
            // fromString also accepts short forms such as "1-1-1-1-1". The round trip admits only
            // the canonical 36-character form, in either case.
            return UUID.fromString(s).toString().equalsIgnoreCase(s);
        } catch (IllegalArgumentException e) {
            return false;
        }
    }

    /**
     * A number from its text: an Integer or Long for whole numbers, else a Double.
     */
    public static Number parseNumber(String text) {
        String t = text.trim();
        try {
            long l = Long.parseLong(t);
            // "42" gives an Integer and "3000000000" a Long. "1.5" and "1e3" fall through to a
            // Double, and text that is not a number throws NumberFormatException.
            if (l >= Integer.MIN_VALUE && l <= Integer.MAX_VALUE) {
                return (int) l;
            }
            return l;
        } catch (NumberFormatException e) {
            return Double.parseDouble(t);
        }
    }

    /**
     * Whole numbers with grouping, such as "1,234,567"; other numbers with up to two decimals.
     */
    public static String formatNumber(Number n) {
        if (n == null) {
            return "";
        }
        // Double, Float and BigDecimal go through a double. Every other Number is grouped as a
        // whole number.
        if (n instanceof Double || n instanceof Float || n instanceof BigDecimal) {
            return formatDouble(n.doubleValue());
        }
        return NumberFormat.getIntegerInstance(Locale.US).format(n);
    }

    public static String format(Number n) {
        return formatNumber(n);
    }

    /**
     * The value as text; numbers are grouped when grouping is true.
     */
    public static String format(Object value, boolean grouping) {
        if (value instanceof Number && grouping) {
            return formatNumber((Number) value);
        }
        return asString(value);
    }

    public static String formatDouble(double d) {
        // US symbols keep the output the same in every default locale, so 1234.567 gives
        // "1,234.57".
        return new DecimalFormat("#,##0.##", new java.text.DecimalFormatSymbols(Locale.US)).format(d);
    }

    /**
     * A probability from 0 to 1 as a percentage, such as "42.5%".
     */
    public static String formatPercent(double probability) {
        // 0.425 gives "42.5%" and 1 gives "100%".
        return new DecimalFormat("0.#", new java.text.DecimalFormatSymbols(Locale.US)).format(probability * 100) + "%";
    }

    public static String formatProbability(double probability) {
        return formatPercent(probability);
    }

    /**
     * A byte count in the largest unit that keeps it at one or more, such as "1.5 MB".
     */
    public static String formatSize(long bytes) {
        // Counts under 1024, negatives included, are shown as bytes without decimals, such as "512
        // B".
        if (bytes < 1024) {
            return bytes + " " + SIZE_UNITS[0];
        }
        double value = bytes;
        int unit = 0;
        // Stops at PB, so larger counts stay in PB. 1572864 bytes gives "1.5 MB".
        while (value >= 1024 && unit < SIZE_UNITS.length - 1) {
            value /= 1024;
            unit++;
        }
        return new DecimalFormat("0.#", new java.text.DecimalFormatSymbols(Locale.US)).format(value) + " " + SIZE_UNITS[unit];
    }

    public static String formatSize(Number bytes) {
        return bytes == null ? "" : formatSize(bytes.longValue());
    }

    public static String formatBytes(Number bytes) {
        return bytes == null ? "" : formatSize(bytes.longValue());
    }

    public static String formatByteSize(long bytes) {
        return formatSize(bytes);
    }

    /**
     * A byte as two hex digits, such as "0x80".
     */
    public static String formatByte(byte b) {
        // The mask prints negative bytes unsigned, so (byte) -128 gives "0x80".
        return String.format("0x%02x", b & 0xff);
    }

    /**
     * The description of a binary subtype that has no name of its own.
     */
    public static String describeType(byte type) {
        return "binary subtype " + formatByte(type);
    }

    /**
     * The date as ISO-8601 text, or null for none.
     */
    public static String formatDate(Instant date) {
        // ISO_INSTANT always writes UTC with a trailing 'Z'.
        return date == null ? null : DateTimeFormatter.ISO_INSTANT.format(date);
    }

    public static String formatDate(LocalDate date) {
        return date == null ? null : DateTimeFormatter.ISO_LOCAL_DATE.format(date);
    }

    /**
     * Logs a value that was found but is not taken over.
     */
    public static void logIfPresent(Object value) {
        if (value != null) {
            Logger.info("Value not imported: " + value);
        }
    }

    /**
     * The text of a resource next to the given class, read as UTF-8; "" when it cannot be read.
     */
    public static String readResource(Class<?> owner, String path) {
        // A path without a leading '/' resolves against the owner's package. The stream is closed
        // on every path out.
        try (InputStream in = owner.getResourceAsStream(path)) {
            if (in == null) {
                Logger.warn("Resource not found: " + path);
                return "";
            }
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        } catch (IOException e) {
            Logger.error(e, "Cannot read resource " + path);
            return "";
        }
    }

    public static void writeFile(String path, String text) throws IOException {
        // Creates the file or replaces its contents.
        Files.writeString(Paths.get(path), text, StandardCharsets.UTF_8);
    }

    /**
     * Writes the text to a new temporary file and returns it; a half-written file is deleted.
     */
    public static File writeTempFile(String text, String prefix, String suffix) throws IOException {
        // The prefix must have at least three characters, and a null suffix gives ".tmp".
        File file = File.createTempFile(prefix, suffix);
        try {
            Files.writeString(file.toPath(), text, StandardCharsets.UTF_8);
        } catch (IOException e) {
            // The partial file is removed before the same exception is rethrown.
            Files.deleteIfExists(file.toPath());
            throw e;
        }
        return file;
    }
}
