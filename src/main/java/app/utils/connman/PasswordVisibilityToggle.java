/*
 * Switches a PasswordField's text between two echo characters each time its tool item is selected,
 * and changes the item's icon to match.
 */
package app.utils.connman;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.widgets.ToolItem;

import t3.utils.gui.icons.IconKey;
import t3.utils.gui.icons.IconManager;

class PasswordVisibilityToggle extends SelectionAdapter {
   final char hiddenChar;
   final char shownChar;
   final ToolItem toolItem;
   
   final PasswordField owner;

   PasswordVisibilityToggle(PasswordField owner, char hiddenChar, char shownChar, ToolItem toolItem) {
      super();
      this.owner = owner;
      this.hiddenChar = hiddenChar;
      this.shownChar = shownChar;
      this.toolItem = toolItem;
   }

   public void widgetSelected(SelectionEvent event) {
      // Any echo char other than hiddenChar, including 0, counts as shown. From such a state the
      // next click sets hiddenChar and the HidePassword icon.
      if (this.owner.passwordText.getEchoChar() == this.hiddenChar) {
         this.owner.passwordText.setEchoChar(this.shownChar);
         this.toolItem.setImage(IconManager.getIcon(IconKey.ShowPassword));
      } else {
         this.owner.passwordText.setEchoChar(this.hiddenChar);
         this.toolItem.setImage(IconManager.getIcon(IconKey.HidePassword));
      }

   }
}
