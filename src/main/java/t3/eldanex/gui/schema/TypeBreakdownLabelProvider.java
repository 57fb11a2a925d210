package t3.eldanex.gui.schema;

import java.util.Map;
import java.util.stream.Collectors;

import org.eclipse.jface.viewers.ColumnLabelProvider;

import app.utils.document.DocumentField;
import app.utils.document.FieldType;

/**
 * The source tree's "Type breakdown" column: the types the scan found in the field, with the
 * share of values of each, e.g. "String 75%, Null 25%".
 */
class TypeBreakdownLabelProvider extends ColumnLabelProvider {
    final ReschemaEditor editor;

    TypeBreakdownLabelProvider(ReschemaEditor owner) {
        this.editor = owner;
    }

    @Override
    public String getText(Object element) {
        DocumentField field = (DocumentField) element;
        // The types are looked up by the field's path in the unit's last scan.
        Map<FieldType, Double> types = (Map<FieldType, Double>) editor.unit.getFieldTypes().get(field.getPath());
        // An unscanned path shows an empty cell, and a total of zero is never divided by.
        if (types == null || types.isEmpty()) {
            return "";
        }
        // Weights need not add up to 1. For example, String 3 and Null 1 give a total of 4, shown
        // as "String 75%, Null 25%". Rounding can leave the sum off 100: three equal weights show
        // 33% each.
        double total = types.values().stream().mapToDouble(Double::doubleValue).sum();
        return types.entrySet().stream()
            .sorted(Map.Entry.<FieldType, Double>comparingByValue().reversed())
            .map(e -> e.getKey().getDescription() + " " + Math.round(e.getValue() * 100 / total) + "%")
            .collect(Collectors.joining(", "));
    }
}
