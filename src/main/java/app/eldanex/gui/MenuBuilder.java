/*
 * Collects menu items into ordered sections, each a list of LabeledMenuItem or HandlerItem
 * entries. newSection closes the current section and starts another.
 */
package app.eldanex.gui;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Consumer;

public class MenuBuilder
{
    final List<List> sections = new ArrayList<>();
    private List currentSection =
        new ArrayList<>();

    /**
     * The first section exists from the start, so items can be added before any newSection call.
     */
    public MenuBuilder()
    {
        sections.add(currentSection);
    }

    /**
     * Separates the items that follow from those already in the menu.
     */
    public static void addItems(org.eclipse.swt.widgets.Menu menu)
    {
        // A separator is added only when the menu already has items, so a menu never starts with
        // one.
        if (menu.getItemCount() > 0)
        {
            new org.eclipse.swt.widgets.MenuItem(menu, org.eclipse.swt.SWT.SEPARATOR);
        }
    }

    /**
     * The other overloads default enabled to true and style to 0.
     */
    public void addItem(String name, boolean enabled, int style,
        Runnable action)
    {
        currentSection.add(new LabeledMenuItem(name, enabled, style, action));
    }

    public void addItem(String name, Runnable action)
    {
        addItem(name, true, 0, action);
    }

    public void addItem(String name, boolean enabled, Runnable action)
    {
        addItem(name, enabled, 0, action);
    }

    public void addItem(String name, int style, Runnable action)
    {
        addItem(name, true, style, action);
    }

    public void addHandler(Consumer activityLogger)
    {
        currentSection.add(new HandlerItem(activityLogger));
    }

    public void newSection()
    {
        currentSection = new ArrayList<>();
        sections.add(currentSection);
    }
}
