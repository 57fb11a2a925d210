/*
 * Provides labels for the masking tree. List nodes and editor panels get empty text. Model fields
 * show their distinct masking rule types, and containers without their own masks show a count of
 * masked fields. All other elements fall back to the type-image provider, and the foreground color
 * is delegated to the tab.
 */
package app.eldanex.gui.datamasking.datamaskinggui.datamaskingtab;

import java.util.stream.Collectors;

import org.eclipse.swt.graphics.Color;

import app.task.DataMaskingUtils;
import app.utils.TextUtils;
import app.utils.docsview.TypeImageLabelProvider;

class MaskingLabelProvider extends TypeImageLabelProvider {

    final DataMaskingTab controller;

    MaskingLabelProvider(DataMaskingTab tab) {
        this.controller = tab;
    }

    @Override
    public String getText(Object element) {
        if (element instanceof FieldSpecList) {
            return "";
        } else if (element instanceof ModelField) {
            final ModelField field = (ModelField) element;
            // The count summary is used only for containers that have no own masks and are not
            // arrays or array elements. Arrays fall through to the rule list.
            if (field.isContainer()) {
                if (!field.hasOwnMasks() && !field.isArray() &&
                        !field.isArrayElement()) {
                    return maskedFieldsText(field);
                }
            }
            // Duplicate rule types are removed before mapping to descriptions, so each type
            // appears once. The joined text is truncated to 50 characters by
            // DataMaskingUtils.truncate.
            final String masks
                    = field
                    .getMaskingRules()
                    .stream()
                    .map(MaskingRule::getType)
                    .distinct()
                    .map(SubstitutionType::getDescription)
                    .collect(Collectors.joining(", "))
                    ;
            return DataMaskingUtils.truncate(masks, 50);
        } else if (element instanceof EditorPanel) {
            return "";
        }
        return super.getText(element);
    }

    private String maskedFieldsText(ModelField field) {
        final int count = field.getMaskedFieldCount();
        // Produces "(" + count + the pluralized " field" + " masked)".
        return "(" + count + TextUtils.pluralize(" field", count) + " masked)";
    }

    @Override
    public Color getForeground(Object element) {
        // The tab's provider receives the element and the default color and decides the final
        // color.
        return controller.foregroundProvider.apply(element, super.getForeground(element));
    }

    @Override
    public String getToolTipText(Object element) {
        if (element instanceof FieldSpecList) {
            return "";
        } else if (element instanceof ModelField) {
            final ModelField field = (ModelField) element;
            if (field.isContainer()) {
                // Unlike the label text, the tooltip uses the count summary for any container
                // without own masks, arrays included.
                if (!field.hasOwnMasks()
                ) {
                    return maskedFieldsText(field);
                }
            }
            // Shows one description per line and is not truncated.
            return field
                    .getMaskingRules()
                    .stream()
                    .map(MaskingRule::getType)
                    .distinct()
                    .map(SubstitutionType::getDescription)
                    .collect(Collectors.joining(System.lineSeparator()))
                    ;
        } else if (element instanceof EditorPanel) {
            return "";
        }
        return super.getToolTipText(element);

    }
}
