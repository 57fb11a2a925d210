/*
 * Renders a result row as styled text for a JFace viewer column. The formatter turns the row into
 * a string, and each matched range in the row gets the highlight colors. Value matches are used
 * when the highlight kind is VALUE; otherwise key matches are used.
 */
package t3.eldanex.gui.query;

import com.mongodb.Function;

import java.util.List;

import org.apache.commons.math3.util.Pair;
import org.eclipse.jface.viewers.ColumnLabelProvider;
import org.eclipse.jface.viewers.DelegatingStyledCellLabelProvider;
import org.eclipse.jface.viewers.StyledString;

import app.utils.HighlightKind;
import app.utils.ResultRow;
import app.utils.gui.StyleSet;
import t3.utils.gui.theming.ThemeColors;

/**
 * A label provider that highlights the matched ranges of the text
 */
class StyledLabelProvider extends ColumnLabelProvider implements DelegatingStyledCellLabelProvider.IStyledLabelProvider {
    Function formatter;
    HighlightKind styleKind;
    StyleSet styleSet = new StyleSet(null, ThemeColors.highlightForeground(), ThemeColors.highlightBackground());

    StyledLabelProvider(Function formatter, HighlightKind styleKind) {
        this.formatter = formatter;
        this.styleKind = styleKind;
    }

    public StyledString getStyledText(Object element) {
        final ResultRow resultRow = (ResultRow) element;
        final StyledString s = new StyledString();
        s.append((String) formatter.apply(resultRow));

        // Any kind other than VALUE falls back to the key matches.
        List list = styleKind == HighlightKind.VALUE ? resultRow.getValueMatches() : resultRow.getKeyMatches();
        for (Pair<Integer, Integer> pair : (List<Pair<Integer, Integer>>) list) {
            int start = pair.getFirst();
            int end = pair.getSecond();
            // Each pair is a start and an exclusive end, so (3, 7) highlights four characters
            // starting at offset 3.
            s.setStyle(start, end - start, styleSet);
        }

        return s;
    }
}
