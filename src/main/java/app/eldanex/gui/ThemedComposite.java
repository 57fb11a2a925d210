/*
 * Composite that takes the theme's alternate-background color when the theme manager has alternate
 * backgrounds enabled; the check runs once, in the constructor.
 */
package app.eldanex.gui;

import org.eclipse.swt.widgets.Composite;

import t3.utils.gui.theming.Theme;
import t3.utils.gui.theming.ThemeManager;

public class ThemedComposite extends Composite {

   public ThemedComposite(Composite parent, int style) {
      super(parent, style);
      if(ThemeManager.INSTANCE.isAlternateBackground()) {
         setBackground(Theme.getColor("alternate-background"));
      }
   }
}
