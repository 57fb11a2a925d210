package t3.utils.json.bson;

import org.bson.BsonTimestamp;
import org.bson.types.BSONTimestamp;

import app.utils.FormatMode;

/**
 * Legacy shell form of a timestamp, as the newer shells print it: Timestamp({ t: 5, i: 2 }).
 */
class LegacyTimestampWriter extends ValueSerializer {

    @Override
    public void write(Object value, StringBuilder sb, FormatMode mode) {
        int time, inc;
        if (value instanceof BSONTimestamp) {
            time = ((BSONTimestamp) value).getTime();
            inc = ((BSONTimestamp) value).getInc();
        } else {
            time = ((BsonTimestamp) value).getTime();
            inc = ((BsonTimestamp) value).getInc();
        }
        append(sb, "Timestamp({ t: " + time + ", i: " + inc + " })");
    }
}
