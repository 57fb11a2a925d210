/*
 * Creates a toolbar holding one checkable tool item inside a container, with a title, a slightly
 * smaller font, theme colors and an optional thin separator. Clicking the item runs the given
 * action through RunnableSelectionListener. Each call builds a new ToolBar, so items made this way
 * sit in separate toolbars.
 */
package app.tasks;

import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.graphics.FontData;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.ToolBar;
import org.eclipse.swt.widgets.ToolItem;

import app.utils.OperatingSystem;
import app.utils.gui.ImageLoader;
import t3.utils.gui.theming.Theme;
import t3.utils.gui.theming.ThemeManager;
import t3.utils.swt.GridDataBuilder;
import t3.utils.swt.LayoutFactory;
import t3.utils.swt.WidgetFactory;

public final class ToolBarItems {

  public static ToolItem createToolItem(Composite container, String title,
      boolean separation, Runnable action) {
    ToolBar toolBar = WidgetFactory.instance.createToolBar(container);
    toolBar.setLayoutData(GridDataBuilder.createGrid().margins(4,4).spacing(0,0).build());
    toolBar.setLayout(LayoutFactory.createGridLayout().columns(1,0).spacing(2).margins(0,0).build());
    FontData[] defaultFont = container.getFont().getFontData();
    if (defaultFont.length>0) {
      int heightFont = defaultFont[0].getHeight();
      // Shrinks the font: a 12-point font becomes 9 on macOS and 11 elsewhere.
      if (OperatingSystem.isMac())
        heightFont = heightFont - 3;
      else
        heightFont = heightFont - 1;
      Font fontCustom = new Font(Display.getDefault(), defaultFont[0].getName(), heightFont, SWT.NORMAL);
      // The font is created here, so it is disposed together with the container.
      container.addDisposeListener( (e) -> fontCustom.dispose() );
      toolBar.setFont( fontCustom );
    }
    // Theme colors are skipped only on Linux with the native theme. The system black and white are
    // passed as fallbacks.
    if (!OperatingSystem.isLinux() || !ThemeManager.instance.isNativeTheme()) {
      toolBar.setForeground(Theme.getColor("text", Display.getCurrent().getSystemColor(SWT.COLOR_BLACK)));
      toolBar.setBackground(Theme.getColor("tertiary-background", Display.getCurrent().getSystemColor(SWT.COLOR_WHITE)));
    }

    ToolItem item = new ToolItem(toolBar, SWT.CHECK);
    item.setText(title);
    item.setImage(ImageLoader.load("t3/tasks/transparent28x1.png"));
    item.addSelectionListener(new RunnableSelectionListener(action));
    // The separator is one pixel wide and comes after the item.
    if (separation)
      new ToolItem(toolBar, SWT.SEPARATOR).setWidth(1);
    return item;
  }

}
