package t3.utils.docsview.editor.validation;

import java.util.Date;

import t3.utils.docsview.editor.ValidationResult;
import t3.utils.jsoneditor.IsoDateUtils;

/**
 * Dates as ISO-8601 text in UTC, e.g. 2024-01-31T10:00:00.000Z; a date without time means its
 * midnight in UTC.
 */
public class DateValidator extends ValueValidator {

    @Override
    public ValidationResult validate(String input) {
        Date date = IsoDateUtils.parseDate(input);
        // A null from parseDate means the text could not be read as a date.
        return date != null ? valid(date) : invalid("Not an ISO-8601 date, e.g. 2024-01-31T10:00:00.000Z");
    }

    @Override
    public String format(Object value) {
        // Dates are shown in the same ISO form that validate reads back.
        return value instanceof Date ? IsoDateUtils.formatIsoDate((Date) value) : super.format(value);
    }
}
