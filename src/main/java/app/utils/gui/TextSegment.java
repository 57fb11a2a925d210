package app.utils.gui;

import org.eclipse.jface.viewers.StyledString;

import app.utils.document.FieldType;
import t3.utils.docsview.tableview.DocsViewNode;

/**
 * One segment of a breadcrumb path (such as the drill-down path of a documents table): its text,
 * styled text, field type and the table level it leads to.
 */
public abstract class TextSegment {

    /** The text the segment shows, or null when it has none. */
    public abstract String getText();

    /**
     * The text with its styling, as it is shown in the path.
     */
    public abstract StyledString getStyledText();

    /** The type of the field the segment stands for, null when unknown. */
    public abstract FieldType getFieldType();

    /** The table level the segment leads to, null when it leads to none. */
    public abstract DocsViewNode getChildNode();
}
