package t3.utils.jsoneditor;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.Date;

import org.bson.Document;
import org.bson.json.JsonMode;
import org.bson.json.JsonWriterSettings;
import org.junit.jupiter.api.Test;

/**
 * The time-span hashtags of the query profiler's timeframes become a condition on dates after
 * that span before now.
 */
class TimeSpanHashtagFormatterTest {

    private final TimeSpanHashtagFormatter formatter = new TimeSpanHashtagFormatter(JsonWriterSettings.builder().outputMode(JsonMode.RELAXED).build());

    @Test
    void lastSpanHashtagsBecomeALowerDateBound() {
        long now = System.currentTimeMillis();
        Date after = (Date) Document.parse(formatter.format("#last8Hours")).get("$gt");
        assertTrue(Math.abs(now - 8 * 3600_000L - after.getTime()) < 60_000);
        Date afterDays = (Date) Document.parse(formatter.format("#last3days")).get("$gt");
        assertTrue(Math.abs(now - 3 * 86400_000L - afterDays.getTime()) < 60_000);
    }

    @Test
    void otherTextIsLeftAsItIs() {
        assertEquals("#today", formatter.format("#today"));
        assertEquals("{ a: 1 }", formatter.format("{ a: 1 }"));
    }
}
