package app.utils.connman;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.widgets.ToolItem;

import t3.utils.gui.icons.IconKey;
import t3.utils.gui.icons.IconManager;

class PasswordToggleListener extends SelectionAdapter {
   final ToolItem toolItem;

   final AuthenticationPanel owner;

   PasswordToggleListener(AuthenticationPanel owner, ToolItem toolItem) {
      super();
      this.owner = owner;
      this.toolItem = toolItem;
   }

   public void widgetSelected(SelectionEvent event) {
      if (this.owner.ldapPasswordText.getEchoChar() == 0) {
         this.owner.ldapPasswordText.setEchoChar(this.owner.echoChar);
         this.toolItem.setImage(IconManager.getIcon(IconKey.ShowPassword));
      } else {
         this.owner.ldapPasswordText.setEchoChar('\u0000');
         this.toolItem.setImage(IconManager.getIcon(IconKey.HidePassword));
      }

   }
}
