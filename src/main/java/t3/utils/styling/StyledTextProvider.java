package t3.utils.styling;

import org.eclipse.jface.viewers.StyledString;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.graphics.Image;

/**
 * Everything a table or tree cell shows of an item: its text (plain and styled), image, font,
 * colours and tooltip. Any of them may be null, which leaves the viewer's default.
 */
public interface StyledTextProvider {

    String getText(Object item);

    StyledString getStyledText(Object item);

    Image getImage(Object item);

    Font getFont(Object item);

    Color getForeground(Object item);

    Color getBackground(Object item);

    String getToolTipText(Object item);
}
