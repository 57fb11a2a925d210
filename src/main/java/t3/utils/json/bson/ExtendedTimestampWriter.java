package t3.utils.json.bson;

import org.bson.BsonTimestamp;
import org.bson.types.BSONTimestamp;

import app.utils.FormatMode;

/**
 * Extended JSON form of a timestamp: { "$timestamp" : { "t" : 5, "i" : 2 } }.
 */
class ExtendedTimestampWriter extends ValueSerializer {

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
        append(sb, "{ \"$timestamp\" : { \"t\" : " + Integer.toUnsignedString(time) + ", \"i\" : "
                + Integer.toUnsignedString(inc) + " } }");
    }
}
