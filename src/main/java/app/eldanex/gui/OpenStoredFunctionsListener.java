/*
 * Selection listener that calls openStoredFunctionsForSelection on the window's application window
 * whenever its widget is selected.
 */
package app.eldanex.gui;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class OpenStoredFunctionsListener extends SelectionAdapter {
   final WindowHost window;

   OpenStoredFunctionsListener(WindowHost window) {
      this.window = window;
   }

   @Override
   public void widgetSelected(SelectionEvent e) {
      window.appWindow.openStoredFunctionsForSelection();
   }
}
