/*
 * Converts column values to java.util.Date: dates pass through unchanged, integer and long values
 * are read as milliseconds since the epoch, and strings go to the base converter.
 */
package app.veltavio;

import java.util.Date;

@SuppressWarnings("unused")
class DateValueMapper extends ColumnValueConverter {
    @Override
    public Object convertDate(Date value) {
        return value;
    }

    @Override
    public Object convertInteger(Integer value) {
        // The Integer is unboxed and widened to long before the Date is built, so 1000 becomes one
        // second after the epoch.
        return convertDate(new Date(value));
    }

    @Override
    public Object convertTimestamp(Long value) {
        return convertDate(new Date(value));
    }

    @Override
    public Object convertString(String value) {
        return super.convertString(value);
    }
}
