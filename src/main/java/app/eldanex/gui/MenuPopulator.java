/*
 * Callback that fills a given SWT menu with its items.
 */
package app.eldanex.gui;

import org.eclipse.swt.widgets.Menu;

interface MenuPopulator {
   void populate(Menu menu);
}
