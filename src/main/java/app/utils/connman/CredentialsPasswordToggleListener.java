package app.utils.connman;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.widgets.ToolItem;

import t3.utils.gui.icons.IconKey;
import t3.utils.gui.icons.IconManager;

/**
 * Toggles the masking of the owner's password text and updates the icon of
 * the tool item.
 */
class CredentialsPasswordToggleListener extends SelectionAdapter {
  /**
   * Constructs a new instance associated with the specified owner.
   * @param owner the owner panel
   * @param toolItem the tool item
   */
  CredentialsPasswordToggleListener(CredentialsPanel owner, ToolItem toolItem) {
    this.owner = owner;
    this.toolItem = toolItem;
  }

  @Override
  public void widgetSelected(SelectionEvent e) {
    // An echo char of zero means the text is shown in clear, so any nonzero value counts as
    // masked.
    boolean masked = owner.passwordText.getEchoChar() != 0;
    if (!masked) {
      // Restores the owner's chosen mask character; the icon then offers to show the password
      // again.
      owner.passwordText.setEchoChar(owner.echoChar);
      toolItem.setImage(IconManager.getIcon(IconKey.ShowPassword));
    } else {
      // Setting the echo char to zero unmasks the text; the icon then offers to hide it.
      owner.passwordText.setEchoChar('\0');
      toolItem.setImage(IconManager.getIcon(IconKey.HidePassword));
    }
  }

  /** the associated owner panel */
  final CredentialsPanel owner;

  /** the tool item to change the image of when it is clicked */
  final ToolItem toolItem;
}
