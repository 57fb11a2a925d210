package app.eldanex.gui.datamasking.datamaskinggui.datamaskingtab;

import java.math.BigDecimal;
import java.util.Date;
import java.util.Random;
import java.util.function.Supplier;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.commons.lang3.StringUtils;
import org.bson.types.Decimal128;

/**
 * The masking methods. Each one masks the values of the type it is meant for (strings, numbers,
 * dates or booleans) with its settings, and leaves values of other types as they are.
 */
public enum SubstitutionType {

    SUBSTITUTE_ENTIRE_STRING_VALUE("Substitute entire string value", SubstitutionStringInfo::new) {
        @Override
        Object maskValue(Object value, DMConfigurationInfo info, Random random, String maskChar) {
            return value instanceof String ? ((SubstitutionStringInfo) info).getSubstitutionStringValue() : value;
        }
    },
    SHOW_FIRST_CHARACTERS("Show first characters", ShowFirstCharsInfo::new) {
        @Override
        Object maskValue(Object value, DMConfigurationInfo info, Random random, String maskChar) {
            if (!(value instanceof String)) {
                return value;
            }
            String s = (String) value;
            // keep is clamped to 0..length. "secret" with 2 gives "se****", and a negative setting
            // masks every character.
            int keep = Math.max(0, Math.min(s.length(), ((ShowFirstCharsInfo) info).getShowFirstCharsValue()));
            return s.substring(0, keep) + StringUtils.repeat(maskChar, s.length() - keep);
        }
    },
    SHOW_LAST_CHARACTERS("Show last characters", ShowLastCharsInfo::new) {
        @Override
        Object maskValue(Object value, DMConfigurationInfo info, Random random, String maskChar) {
            if (!(value instanceof String)) {
                return value;
            }
            String s = (String) value;
            int keep = Math.max(0, Math.min(s.length(), ((ShowLastCharsInfo) info).getShowLastCharsValue()));
            // "secret" with 2 gives "****et".
            return StringUtils.repeat(maskChar, s.length() - keep) + s.substring(s.length() - keep);
        }
    },
    MASK_REGEX_MATCHES("Mask regex matches", RegexValueInfo::new) {
        @Override
        Object maskValue(Object value, DMConfigurationInfo info, Random random, String maskChar) {
            if (!(value instanceof String)) {
                return value;
            }
            RegexValueInfo regex = (RegexValueInfo) info;
            // The pattern is compiled for each value. A pattern that does not compile throws
            // PatternSyntaxException.
            Matcher matcher = Pattern.compile(regex.getPatternValue(), toFlags(regex.getFlagsValue())).matcher((String) value);
            StringBuilder out = new StringBuilder();
            while (matcher.find()) {
                // Each match becomes as many mask characters as its length, so "\d+" on "ab123"
                // gives "ab***". quoteReplacement writes a "$" or "\" mask character literally.
                matcher.appendReplacement(out, Matcher.quoteReplacement(StringUtils.repeat(maskChar, matcher.end() - matcher.start())));
            }
            matcher.appendTail(out);
            return out.toString();
        }
    },
    RANDOM_DATE("Random date within range", RandomDateInfo::new) {
        @Override
        Object maskValue(Object value, DMConfigurationInfo info, Random random, String maskChar) {
            if (!(value instanceof Date)) {
                return value;
            }
            RandomDateInfo dates = (RandomDateInfo) info;
            // The bounds may come in either order. nextDouble is below 1, so the upper bound
            // itself is never drawn unless both bounds are equal.
            long from = Math.min(dates.getRandomInfDate().getTime(), dates.getRandomSupDate().getTime());
            long to = Math.max(dates.getRandomInfDate().getTime(), dates.getRandomSupDate().getTime());
            return new Date(from + (long) (random.nextDouble() * (to - from)));
        }
    },
    SUBSTITUTE_ENTIRE_NUMERIC_VALUE("Substitute entire numeric value", NumericSubstitutionInfo::new) {
        @Override
        Object maskValue(Object value, DMConfigurationInfo info, Random random, String maskChar) {
            // Values of types sameNumberType does not handle, such as strings, come back
            // unchanged.
            return sameNumberType(value, ((NumericSubstitutionInfo) info).getNumericSubstitutionValue());
        }
    },
    SUBTRACT_PERCENTAGE_FROM_NUMBER("Subtract percentage from number", SubtractNumericValueInfo::new) {
        @Override
        Object maskValue(Object value, DMConfigurationInfo info, Random random, String maskChar) {
            if (!isNumber(value)) {
                return value;
            }
            SubtractNumericValueInfo s = (SubtractNumericValueInfo) info;
            double percentage;
            if (s.isUseSubtractFixedPercentage()) {
                percentage = s.getSubtractFixedPercentage();
            } else {
                int low = Math.min(s.getSubtractRandomPercentage1(), s.getSubtractRandomPercentage2());
                int high = Math.max(s.getSubtractRandomPercentage1(), s.getSubtractRandomPercentage2());
                // The percentage is drawn in [low, high). For example, 10 and 20 give a value from
                // 10 up to just under 20.
                percentage = low + random.nextDouble() * (high - low);
            }
            double number = toDouble(value);
            // 200 with 25% gives 200 - 50 = 150.
            return sameNumberType(value, number - number * percentage / 100.0);
        }
    },
    SUBSTITUTE_ENTIRE_BOOLEAN_VALUE("Substitute entire boolean value", BooleanSubstitutionInfo::new) {
        @Override
        Object maskValue(Object value, DMConfigurationInfo info, Random random, String maskChar) {
            return value instanceof Boolean ? ((BooleanSubstitutionInfo) info).getBooleanSubstitutionVal() : value;
        }
    };

    /** The character that hidden characters are written as, unless the unit chooses another. */
    static final String MASK_CHAR = "*";

    private final String description;
    private final Supplier<DMConfigurationInfo> infoFactory;

    SubstitutionType(String description, Supplier<DMConfigurationInfo> infoFactory) {
        this.description = description;
        this.infoFactory = infoFactory;
    }

    public String getDescription() {
        return description;
    }

    /**
     * @return Settings of this method holding the default values
     */
    public DMConfigurationInfo createInfo() {
        return infoFactory.get();
    }

    /**
     * @return The masked value, or the value itself when this method does not apply to its type;
     *         hidden characters are written as maskChar
     */
    abstract Object maskValue(Object value, DMConfigurationInfo info, Random random, String maskChar);

    @Override
    public String toString() {
        return description;
    }

    private static boolean isNumber(Object value) {
        // Only these types are masked. Byte, BigDecimal and BigInteger values are left as they
        // are.
        return value instanceof Integer || value instanceof Long || value instanceof Double
                || value instanceof Decimal128 || value instanceof Float || value instanceof Short;
    }

    private static double toDouble(Object value) {
        return value instanceof Decimal128 ? ((Decimal128) value).doubleValue() : ((Number) value).doubleValue();
    }

    /**
     * Keeps the BSON number type of the value, so an int field stays an int field.
     */
    private static Object sameNumberType(Object value, double number) {
        if (value instanceof Integer || value instanceof Short) {
            // A Short comes back as an Integer and a Float as a Double. Math.round rounds half up,
            // so 2.5 gives 3.
            return (int) Math.round(number);
        } else if (value instanceof Long) {
            return Math.round(number);
        } else if (value instanceof Double || value instanceof Float) {
            return number;
        } else if (value instanceof Decimal128) {
            // BigDecimal.valueOf goes through Double.toString, so 0.1 stays 0.1 and not its full
            // binary expansion.
            return new Decimal128(BigDecimal.valueOf(number));
        }
        return value;
    }

    private static int toFlags(String flags) {
        int result = 0;
        if (flags == null) {
            return result;
        }
        // Unknown letters are ignored. 'i' also adds UNICODE_CASE, so case folding is not limited
        // to ASCII.
        for (char c : flags.toCharArray()) {
            switch (c) {
                case 'i':
                    result |= Pattern.CASE_INSENSITIVE | Pattern.UNICODE_CASE;
                    break;
                case 'm':
                    result |= Pattern.MULTILINE;
                    break;
                case 's':
                    result |= Pattern.DOTALL;
                    break;
                case 'x':
                    result |= Pattern.COMMENTS;
                    break;
                default:
                    break;
            }
        }
        return result;
    }
}
