package app.eldanex.gui.datamasking.datamaskinggui.datamaskingtab;

import java.time.Instant;
import java.time.format.DateTimeParseException;
import java.util.Date;
import java.util.Random;

import org.eclipse.swt.widgets.Text;

/**
 * The masking editor's preview: masks the example in one text field with a rule and shows the
 * result in another. The example is read as a boolean, number or ISO date where it is one, else
 * as a string.
 */
public class ExampleRunner implements MaskingPreview {

    private final Text exampleText;
    private final Text resultText;
    /**
     * One Random is shared across previews, so random methods can give a different result on each
     * run.
     */
    private final Random random = new Random();
    private final DataMaskUnit unit;
    private MaskingRule lastRule;

    /**
     * @param unit whose mask character and format the example is masked with
     */
    public ExampleRunner(Text exampleText, Text resultText, DataMaskUnit unit) {
        this.exampleText = exampleText;
        this.resultText = resultText;
        this.unit = unit;
    }

    /** Shows a new example and masks it with the last rule run. */
    public void setExample(String example) {
        exampleText.setText(example);
        // Until a rule has run, a new example leaves the result text as it is.
        if (lastRule != null) {
            runRule(lastRule);
        }
    }

    @Override
    public void runRule(MaskingRule rule) {
        lastRule = rule;
        Object value = parse(exampleText.getText());
        Object masked = unit.getFormat().write(value, rule.mask(value, random, unit.getMaskChar()));
        // Dates are shown as ISO instants in UTC, such as "2020-01-01T00:00:00Z".
        resultText.setText(masked instanceof Date ? ((Date) masked).toInstant().toString() : String.valueOf(masked));
    }

    static Object parse(String text) {
        // Only the exact lowercase words count, so "True" stays a string.
        if ("true".equals(text) || "false".equals(text)) {
            return Boolean.valueOf(text);
        }
        try {
            // A dot decides the type: "12" becomes a Long and "12.5" a Double. "1e3" fails as a
            // Long and, not being a date, ends up as a string, as does "".
            return text.contains(".") ? (Object) Double.valueOf(text) : (Object) Long.valueOf(text);
        } catch (NumberFormatException e) {
            // not a number
        }
        try {
            // An ISO instant such as "2020-01-01T00:00:00Z" becomes a Date; anything else stays
            // text.
            return Date.from(Instant.parse(text));
        } catch (DateTimeParseException e) {
            return text;
        }
    }
}
