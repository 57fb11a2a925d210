package t3.utils.docsview.types.editor.validation;

import org.bson.types.Symbol;

import t3.utils.docsview.editor.ValidationResult;
import t3.utils.docsview.editor.validation.ValueValidator;

/**
 * Symbols: any text stands for the symbol of that name.
 */
public class SymbolValidator extends ValueValidator {

    @Override
    public ValidationResult validate(String input) {
        // This never reports invalid. Null becomes the empty name, and other text is kept
        // untrimmed, spaces included.
        return valid(new Symbol(input == null ? "" : input));
    }

    @Override
    public String format(Object value) {
        return value instanceof Symbol ? ((Symbol) value).getSymbol() : super.format(value);
    }
}
