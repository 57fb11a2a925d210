/*
 * Supplies the text, styled text, icon, colours and tooltip for the cells of one column. Each
 * generic StyledTextProvider method casts its item to CellContext and calls the matching typed
 * method, which resolves the cell's field through the column and renders it with the table's
 * formatter. Hidden columns and cells that exist only on the other side of a comparison render
 * blank, and icons and type colours are left out in plain mode or when the view turns them off. A
 * compiled highlight pattern is cached between calls and rebuilt only when its inputs change.
 */
package t3.utils.docsview.tableview;

import java.util.ArrayList;
import java.util.EnumSet;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.eclipse.jface.viewers.StyledString;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.graphics.Image;

import app.utils.docsview.DocsTableViewState;
import app.utils.docsview.TypeImageRegistry;
import app.utils.document.ColorProvider;
import app.utils.document.DiffType;
import app.utils.document.Document2;
import app.utils.document.DocumentField;
import app.utils.document.FieldType;
import app.utils.gui.ColorUtils;
import app.utils.gui.TextStyle;
import t3.utils.store.AppSettings;
import t3.utils.styling.StyledTextProvider;
import app.utils.TextUtils;

/**
 *
 * Extended label provider.
 *
 */
class ColumnCellTextProvider implements StyledTextProvider {
    private TextStyle normalStyle, matchStyle;

    /**
     * Cache for getCellStyledText: the compiled pattern plus the tag and enabled flag it was built
     * from, shared by every cell this provider renders.
     */
    private Pattern pattern;
    private boolean lastCaseSensitive;
    private String lastRegex;

    ColumnCellTextProvider(TableView table, DocsTableViewState viewState, ColumnDefinition column) {
        this.table = table;
        this.viewState = viewState;
        this.column = column;

        normalStyle = new TextStyle(null);
        matchStyle = new TextStyle(null, ColorUtils.getMatchBackground(), ColorUtils.getMatchForeground());
    }

    /**
     * Checks run in order: null cell, hidden column, blank comparison side, then a column without
     * a field of its own falls back to the column's cell text.
     */
    public String getCellText(CellContext cell) {
        if(cell == null) return "";

        if(viewState.isHidden(column)) return "";

        // Cells of records present only on the other side stay blank.
        final EnumSet<DiffType> blankMatchModes = EnumSet.of(            DiffType.SOURCE_ONLY_TARGET_SIDE,
                DiffType.TARGET_ONLY_SOURCE_SIDE);
        if(blankMatchModes.contains(cell.getField().getMatchMode())) return "";

        final DocumentField field = column.findField(cell).orElse(null);
        if(field == null) {
            return column.getCellText(cell);
        }

        final String str = table.formatter.format(field);

        // Formatted values are cut to at most 256 characters, so long values stay bounded in a
        // table cell.
        return TextUtils.truncate(str, 256);
    }

    public Image getCellImage(CellContext cell) {
        boolean showTypeIcons = table.docsView.isShowTypeIcons();
        // Plain mode or turned-off type icons give no icon before any cell is examined.
        if(table.plainMode || !showTypeIcons) return null;

        if(cell == null) return null;
        if(viewState.isHidden(column)) return null;

        // The field's own type wins; only when the column finds no field is the column's cell type
        // used, and if that too is empty no icon is shown.
        FieldType type = column.findField(cell)
                .map(DocumentField::getFieldType)
                .orElseGet(() -> column.getCellType(cell).orElse(null));

        if(type == null) return null;

        return TypeImageRegistry.getInstance().getImage(type);
    }

    /**
     * The background comes only from the row field's match mode; a field without one keeps the
     * default background.
     */
    public Color getCellBackground(CellContext element) {
        if (element == null) return null;
        Color matchColor = null;
        if(element.getField().getMatchMode()!=null)
            matchColor = element.getField().getMatchMode().getSyncColour();

        return matchColor;
    }

    final TableView table;
    final DocsTableViewState viewState;
    final ColumnDefinition column;


    public StyledString getCellStyledText(CellContext cell) {
        final DocumentField field = column.findField(cell).orElse(null);

        TextStyle normalStyle = this.normalStyle, matchStyle = this.matchStyle;
        StyledString styledString = new StyledString();
        // Only ignored fields are highlighted: collections are fully drawn in the match style, and
        // scalar values get the tag matched inside their text.
        if(field != null && field.isIgnored()) {
            if (field.isCollection())
                styledString.append(getCellText(cell), matchStyle);
            else {
                String text = getCellText(cell);
                styledString.append(text, normalStyle);

                String regex = field.getTag();
                // Compile pattern if changed.
                if (pattern == null || field.isEnabled() != lastCaseSensitive || !regex.equals(lastRegex)) {
                    // LITERAL makes the tag match as plain text, not as a regex; a field that is
                    // not enabled adds CASE_INSENSITIVE, so the enabled flag works as the
                    // case-sensitivity switch.
                    int flags = Pattern.LITERAL;
                    if (!field.isEnabled())
                        flags |= Pattern.CASE_INSENSITIVE;
                    lastCaseSensitive = field.isEnabled();
                    lastRegex = regex;
                    pattern = Pattern.compile(regex, flags);
                }


                // Highlight matches.
                Matcher matcher = pattern.matcher(text);
                // Match starts are gathered first and styled afterwards, each over the tag's
                // length; for text "xabyab" and tag "ab" the starts are 1 and 4, giving two styled
                // runs of two characters.
                List<Integer> indexes = new ArrayList<>();
                while (matcher.find()) {
                    indexes.add(matcher.start());
                }

                for (Integer index : indexes) {
                    styledString.setStyle(index, regex.length(), matchStyle);
                }
            }
        } else
            styledString.append(getCellText(cell), normalStyle);

        return styledString;
    }

    public Color getCellForeground(CellContext cell) {
        if(cell == null) return null;

        final DocumentField field = column.findField(cell).orElse(null);
        if(field == null) return null;

        final Document2 document = field.getDocument();
        if(document == null) return null;

        // A ColorProvider attribute on the field's document overrides the type colour; a field
        // without a document gets no foreground at all.
        return document
                .findAttribute(ColorProvider.class)
                .map(ColorProvider::getColor)
                .orElse(getDefaultForeground(cell));
    }

    /**
     * Follows the same gates and type lookup as getCellImage, but returns a colour instead of an
     * icon.
     */
    private Color getDefaultForeground(CellContext cell) {
        boolean showTypeColors = table.docsView.isShowTypeColors();
        if(table.plainMode || !showTypeColors) return null;

        if(viewState.isHidden(column)) return null;

        FieldType type = column.findField(cell)
                .map(DocumentField::getFieldType)
                .orElseGet(() -> column.getCellType(cell).orElse(null));

        if(type == null) return null;

        // The colour comes from the current colour scheme's option for this type, so a scheme
        // change shows at the next repaint.
        return ColorUtils.getColor(AppSettings.getInstance().getColorScheme().getOption(type).getRGB());
    }

    public Font getCellFont(CellContext cell) { return null; }

    public String getCellTooltip(CellContext cell) {
        if(cell == null) return null;

        final DocumentField field = column.findField(cell).orElse(null);
        if(field == null)
            return null;

        // Only ObjectId fields have a tooltip, rendered by the table formatter; every other type
        // returns null.
        if(field.getFieldType() == FieldType.OBJECT_ID)
            return table.formatter.formatObjectId(field.getValue());

        return null;
    }

    /**
     * Each generic method assumes the viewer hands it CellContext items; any other type fails with
     * a ClassCastException.
     */
    @Override
    public StyledString getStyledText(Object item) {
        return getCellStyledText((CellContext) item);
    }

    @Override
    public String getToolTipText(Object item) {
        return getCellTooltip((CellContext) item);
    }

    @Override
    public Font getFont(Object item) {
        return getCellFont((CellContext) item);
    }

    @Override
    public Color getForeground(Object item) {
        return getCellForeground((CellContext) item);
    }

    @Override
    public Color getBackground(Object item) {
        return getCellBackground((CellContext) item);
    }

    @Override
    public Image getImage(Object item) {
        return getCellImage((CellContext) item);
    }

    @Override
    public String getText(Object item) {
        return getCellText((CellContext) item);
    }
}
