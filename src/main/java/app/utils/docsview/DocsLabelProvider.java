/*
 * Supplies tree labels for document nodes: text, type icons, colours, fonts and tooltips, each
 * chosen by the runtime class of the element. Fields show their escaped name and, when icons are
 * on, an image for their field type. Containers show their name, plain strings show themselves in
 * a separate font, and pagers show how many items remain. Colour and tooltips fall back to the
 * inherited provider unless a field supplies a ColorProvider or is an object id and a formatter is
 * set.
 */
package app.utils.docsview;

import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.widgets.Display;

import app.utils.ValueFormatter;
import app.utils.document.ColorProvider;
import app.utils.document.DocumentField;
import app.utils.document.DocumentContainer;
import app.utils.document.FieldType;
import t3.utils.jsoneditor.CsvEscaper;

/**
 * Provides the labels, icons, colours and tooltips for document fields.
 */
public class DocsLabelProvider extends TypeImageLabelProvider {
    protected Display display;
    protected Font font;
    protected Font boldFont;
    protected Font stringFont;
    protected boolean showIcons;
    /**
     * Formats object-id tooltips. When null, every tooltip comes from the inherited provider.
     */
    protected ValueFormatter tooltipProvider;

    public DocsLabelProvider(Font font, Font boldFont, Font stringFont, boolean showIcons, ValueFormatter tooltipProvider) {
        this.font = font;
        this.boldFont = boldFont;
        this.stringFont = stringFont;
        this.showIcons = showIcons;
        this.tooltipProvider = tooltipProvider;
    }

    @Override
    public String getText(Object element) {
        // Checks run in order, so null and unrecognised types both give an empty label. A pager
        // with 12 remaining reads "(12 more...)".
        if (element == null) return "";
        // Field names go through the CSV escaper before display, while container names below are
        // shown unescaped.
        if (element instanceof DocumentField) return CsvEscaper.DEFAULT.escape(((DocumentField)element).getName());
        if (element instanceof DocumentContainer) return ((DocumentContainer)element).getName();
        if (element instanceof String) return (String) element;
        if (element instanceof DocumentPager) return "(" + ((DocumentPager)element).getRemaining() + " more...)";
        return "";
    }

    @Override
    public Image getImage(Object element) {
        if (!(element instanceof DocumentField)) return null;
        // Non-field elements return null above before the icon flag is checked, so only fields can
        // ever get a type image.
        if (showIcons) return typeImage(((DocumentField)element).getFieldType());
        return null;
    }

    @Override
    public Color getBackground(Object element) {
        return super.getBackground(element);
    }

    @Override
    public Color getForeground(Object element) {
        if (!(element instanceof DocumentField)) {
            return super.getForeground(element);
        }
        // Colour comes from the first ColorProvider found in the field's attribute
        // chain, otherwise from the inherited foreground. orElse evaluates super.getForeground
        // even when a colour is found.
        return ((DocumentField) element).findAttributeInChain(ColorProvider.class)
                .map(ColorProvider::getColor)
                .orElse(super.getForeground(element));
    }

    @Override
    public org.eclipse.swt.graphics.Font getFont(Object element) {
        if (element == null) return super.getFont(null);
        // Plain string elements get stringFont. Null and every other element go to the inherited
        // getFont.
        if (element instanceof String) return stringFont;
        return super.getFont(element);
    }

    @Override
    public String getToolTipText(Object element) {
        if(tooltipProvider == null) return super.getToolTipText(element);
        // The pager check comes before the field check, so pagers get a fixed hint. Among fields,
        // only object ids are passed to the tooltip formatter.
        if(element instanceof DocumentPager) return "Double-click to view more";
        if(!(element instanceof DocumentField)) return super.getToolTipText(element);
        DocumentField fld = (DocumentField) element;
        if (fld.getFieldType() == FieldType.OBJECT_ID) {
            return tooltipProvider.formatTooltip(fld.getValue());
        }
        return super.getToolTipText(element);
    }
}
