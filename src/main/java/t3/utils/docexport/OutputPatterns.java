/*
 * Builds regular expressions for tool output by joining smaller Patterns through their string form
 * and wrapping pieces in named groups. Static fields initialize in textual order, so a pattern may
 * embed only those declared above it. unitMultiplier and parseSize turn a number and a size unit
 * into bytes.
 */
package t3.utils.docexport;

import java.util.regex.Pattern;

/**
 * Regular expression patterns for matching command-line tool output
 */
public class OutputPatterns {
    
    // Numeric patterns
    public static final Pattern numberPattern = Pattern.compile("[0-9]+");
    /**
     * Embeds numberPattern's text, giving "[0-9]+([.][0-9]+)?", which matches "12" or "12.5".
     */
    public static final Pattern decimalNumberPattern = Pattern.compile(numberPattern + "([.][0-9]+)?");
    
    // Time and datetime patterns
    public static final Pattern datetimePrefix = Pattern.compile("(?<datetime>.*?)");
    
    // MongoDB identifier patterns
    public static final Pattern dbPattern = withGroupName(Pattern.compile("[^/\\. \"$]+?"), "db");
    public static final Pattern collectionPattern = withGroupName(Pattern.compile("[^$]+?"), "collection");
    /**
     * The db group cannot contain '/', '.', a space, a quote or '$', so the db part always ends at
     * the first dot.
     */
    public static final Pattern namespacePattern = Pattern.compile(dbPattern + "[.]" + collectionPattern);

    // Output count patterns
    public static final Pattern documentsCountPattern = Pattern.compile(
            withGroupName(numberPattern, "numOfDocs") + "\\s+documents?"
    );
    public static final Pattern failuresCountPattern = Pattern.compile(
            withGroupName(numberPattern, "numOfFailures") + "\\s+failures?"
    );
    
    // Progress bar pattern (e.g., [####..])
    public static final Pattern progressBarPattern = withGroupName(
            Pattern.compile("\\[#*[.]*\\]"), "progressBar"
    );
    
    // Size unit pattern (K, M, G, T, B)
    public static final Pattern sizeUnitPattern = Pattern.compile("[KMGT]?[B]");
    
    // Error code pattern (e.g., E10005)
    public static final Pattern errorCodePattern = withGroupName(
            Pattern.compile("E[0-9]+"), "errorCode"
    );
    
    /**
     * Add a named group to a pattern
     */
    public static final Pattern withGroupName(Pattern pattern, String groupName) {
        // Pattern.toString returns the source regex, so this yields "(?<name>regex)"; group names
        // must start with a letter and contain only letters and digits.
        return Pattern.compile("(?<" + groupName + ">" + pattern + ")");
    }

    // Error patterns
    public static final Pattern failedPattern = Pattern.compile(
            "^\\s*" + datetimePrefix + 
            "\\s*(?<message>Failed:\\s*(?<error>.*?))\\s*$"
    );
    
    public static final Pattern tryHelpPattern = Pattern.compile(
            "^\\s*" + datetimePrefix + 
            "\\s*(?<message>try\\s'[a-zA-Z]+\\s--help'\\sfor\\smore\\sinformation)\\s*$"
    );
    
    /**
     * Matches a line ending in a collection name and a size such as "512KB"; numberPattern allows
     * only whole numbers here.
     */
    public static final Pattern sizePattern = Pattern.compile(
            "^\\s*" + datetimePrefix + 
            "\\s*" + collectionPattern + 
            "\\s*" + numberPattern + sizeUnitPattern + 
            "\\s*$"
    );
    
    /**
     * Convert unit prefix to multiplier
     * K = 1024, M = 1024^2, G = 1024^3, T = 1024^4
     */
    public static final long unitMultiplier(String unit) {
        // Lower-casing lets "KB" and "kb" match alike; "B" or any unknown unit gives 1.
        unit = unit.toLowerCase();
        if (unit.startsWith("k")) return 1024L;                       // 1024 bytes
        if (unit.startsWith("m")) return 1024L * 1024;               // 1024^2 bytes
        if (unit.startsWith("g")) return 1024L * 1024 * 1024;        // 1024^3 bytes
        if (unit.startsWith("t")) return 1024L * 1024 * 1024 * 1024; // 1024^4 bytes
        return 1L;
    }

    public static final long parseSize(String value, String unit) {
        double d = Double.parseDouble(value);
        
        // E.g. "1.5" with "MB" gives 1.5 × 1048576 = 1572864; the cast drops any fraction of a
        // byte.
        return (long)(d * unitMultiplier(unit));
    }
}
