package app.veltavio;

import java.util.regex.Pattern;
import java.util.regex.PatternSyntaxException;

class RegexConverter extends ColumnValueConverter {
    @Override
    public Object convertString(String value) {
        try {
            // An invalid pattern raises ValueConversionException; a null value is not caught here.
            return Pattern.compile(value);
        } catch (PatternSyntaxException e) {
            throw new ValueConversionException();
        }
    }
}
