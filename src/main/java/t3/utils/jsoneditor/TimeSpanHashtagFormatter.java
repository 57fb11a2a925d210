package t3.utils.jsoneditor;

import java.time.Duration;
import java.time.Instant;
import java.util.Date;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.bson.Document;
import org.bson.json.JsonWriterSettings;

/**
 * Writes a query hashtag for a recent time span, such as #last30minutes, #last8Hours or
 * #last7days, as the JSON condition it stands for: dates after that much time before now. Other
 * text is returned as it is.
 */
public class TimeSpanHashtagFormatter {

    private static final Pattern LAST_SPAN = Pattern.compile("#last(\\d+)(minutes|hours|days)");

    private final JsonWriterSettings settings;

    public TimeSpanHashtagFormatter(JsonWriterSettings settings) {
        this.settings = settings;
    }

    public String format(String text) {
        Matcher matcher = LAST_SPAN.matcher(text.trim().toLowerCase(Locale.ROOT));
        if (!matcher.matches()) {
            return text;
        }
        long amount = Long.parseLong(matcher.group(1));
        Duration span = "minutes".equals(matcher.group(2)) ? Duration.ofMinutes(amount)
                : "hours".equals(matcher.group(2)) ? Duration.ofHours(amount) : Duration.ofDays(amount);
        return new Document("$gt", Date.from(Instant.now().minus(span))).toJson(settings);
    }
}
