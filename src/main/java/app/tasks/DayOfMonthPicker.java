/*
 * Builds a seven-column grid of tool items for picking days of the month, labelled 1 to 31 plus a
 * final Last item, with every item wired to the same callback. Each item is created through
 * ToolBarItems.createToolItem, tagged with its trimmed label under the PatternKey data key, and
 * appended to a list in creation order. Callers read every item back through getPatternItems.
 */
package app.tasks;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.ToolItem;

import app.utils.OperatingSystem;
import t3.utils.gui.theming.Theme;
import t3.utils.gui.theming.ThemeManager;
import t3.utils.swt.GridDataBuilder;
import t3.utils.swt.LayoutFactory;

public class DayOfMonthPicker extends Composite {
    /**
     * Items are kept in creation order: index 0 is day 1, index 30 is day 31 and index 31 is Last.
     */
    private List patternItems = new ArrayList();

    public DayOfMonthPicker(final Composite container, final int style, final Runnable someFunc) {
        super(container, style);

        setLayoutData(GridDataBuilder.swtDefaults().align(SWT.LEFT, SWT.FILL).indent(0, 0).create());
        // Seven columns put days 1 to 7 on the first row, so the 31 day items fill four full rows
        // and three cells of the fifth.
        setLayout(LayoutFactory.swtDefaults().margins(4, 4).numColumns(7).spacing(7, 2).create());

        // The themed tertiary-background color is skipped only on Linux with a dark theme, and
        // system white is passed as the default color.
        if(!OperatingSystem.isLinux() || !ThemeManager.INSTANCE.isDarkTheme()) {
            setBackground(Theme.getColor("tertiary-background", Display.getCurrent().getSystemColor(SWT.COLOR_WHITE)));
        }

        // Every label is four characters wide, ' 1  ' included; the spaces are trimmed before the
        // label is stored as the key, so keys read 1 to 31 and Last.
        addPatternItem(this, " 1  ", someFunc);
        addPatternItem(this, " 2  ", someFunc);
        addPatternItem(this, " 3  ", someFunc);
        addPatternItem(this, " 4  ", someFunc);
        addPatternItem(this, " 5  ", someFunc);
        addPatternItem(this, " 6  ", someFunc);
        addPatternItem(this, " 7  ", someFunc);
        addPatternItem(this, " 8  ", someFunc);
        addPatternItem(this, " 9  ", someFunc);
        addPatternItem(this, "10  ", someFunc);
        addPatternItem(this, "11  ", someFunc);
        addPatternItem(this, "12  ", someFunc);
        addPatternItem(this, "13  ", someFunc);
        addPatternItem(this, "14  ", someFunc);
        addPatternItem(this, "15  ", someFunc);
        addPatternItem(this, "16  ", someFunc);
        addPatternItem(this, "17  ", someFunc);
        addPatternItem(this, "18  ", someFunc);
        addPatternItem(this, "19  ", someFunc);
        addPatternItem(this, "20  ", someFunc);
        addPatternItem(this, "21  ", someFunc);
        addPatternItem(this, "22  ", someFunc);
        addPatternItem(this, "23  ", someFunc);
        addPatternItem(this, "24  ", someFunc);
        addPatternItem(this, "25  ", someFunc);
        addPatternItem(this, "26  ", someFunc);
        addPatternItem(this, "27  ", someFunc);
        addPatternItem(this, "28  ", someFunc);
        addPatternItem(this, "29  ", someFunc);
        addPatternItem(this, "30  ", someFunc);
        addPatternItem(this, "31  ", someFunc);

        // Day 31 ends in column three of the fifth row, leaving four cells; the ToolBar holding
        // Last spans those four and is right-aligned in them.
        addPatternItem(this, "Last", someFunc).getParent().setLayoutData(
                GridDataBuilder.swtDefaults()
                        .span(4, 1)
                        .align(SWT.RIGHT, SWT.FILL)
                        .indent(0, 0).create());

    }

    /**
     * Returns the new item so the constructor can reach its parent ToolBar and set the layout for
     * the Last cell.
     */
    private ToolItem addPatternItem(final Composite parent, String label, final Runnable someFunc) {
        ToolItem item = ToolBarItems.createToolItem(parent, label, false, someFunc);
        item.setData("PatternKey", label.trim());

        patternItems.add(item);

        return item;
    }

    /**
     * Returns the field itself rather than a copy, so any change a caller makes alters the
     * picker's own list.
     */
    public List getPatternItems() {
        return patternItems;
    }
}
