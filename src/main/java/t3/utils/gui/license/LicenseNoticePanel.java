/*
 * Renders one FieldSpecList as a bordered card. The header row holds the bold title and an
 * optional toolbar action button; below a separator, a message area holds an optional severity
 * status and a wrapping link with the description. create runs LicenseNoticeBuilder over a license
 * context to get the notice. The constructor stores it and builds every child widget immediately,
 * so the card reflects its notice as it was at construction. Inactive notices draw the title and
 * description in a disabled text color.
 */
package t3.utils.gui.license;

import org.eclipse.jface.resource.JFaceResources;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.RGB;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Link;
import org.eclipse.swt.widgets.ToolBar;
import org.eclipse.swt.widgets.ToolItem;

import t3.utils.swt.UiThread;
import t3.utils.swt.LayoutFactory;
import t3.utils.swt.GridDataBuilder;
import t3.utils.gui.theming.Theme;
import t3.utils.gui.dialogs.preferences.MessageType;
import t3.utils.gui.dialogs.preferences.ValidationHelper;
import t3.utils.gui.icons.IconManager;
import t3.common.license.AppContext;

public class LicenseNoticePanel extends Composite {

  /**
   * Package-visible so ActionButtonListener can reach the action handler when the button is
   * clicked.
   */
  final FieldSpecList notice;

  /**
   * Colors are resolved once per panel from theme keys, with a gray RGB or system gray passed as
   * the alternative.
   */
  private final Color backgroundColor = Theme.colorOrRgb("alternate-background", new RGB(0xe3, 0xe3, 0xe3));
  private final Color borderColor =
      Theme.colorOrDefault("smooth-border", Display.getDefault().getSystemColor(SWT.COLOR_GRAY));
  private final Color disabledTextColor = Theme.colorOrRgb("license-text-disabled", new RGB(0x99, 0x99, 0x99));

  LicenseNoticePanel(Composite parent, FieldSpecList notice) {
    super(parent, SWT.BORDER);
    this.notice = notice;
    buildLayout();
  }

  public static LicenseNoticePanel create(Composite parent, AppContext context, Runnable onChange) {
    // accept dispatches to the matching describe method of a new builder; onChange matters only
    // for the trial Reactivate action.
    FieldSpecList notice = context.accept(new LicenseNoticeBuilder(onChange));
    return new LicenseNoticePanel(parent, notice);
  }

  private void buildLayout() {
    setLayout(LayoutFactory.newLayout().spacing(0, 0).margins(0,0).toLayout());
    setLayoutData(GridDataBuilder.newData().grab(true, false).toData());

    setBackground(backgroundColor);
    // The foreground of the bordered composite is set to the border color.
    setForeground(borderColor);
    Composite titlePanel = new Composite(this, SWT.NONE);
    // Two columns: the title grabs the left, and the action button, when present, sits at the end
    // beside it.
    titlePanel.setLayout(LayoutFactory.newLayout().margins(10, 10).columns(2).toLayout());
    titlePanel.setLayoutData(GridDataBuilder.newData().grab(true, false).toData());
    titlePanel.setBackground(backgroundColor);

    // title
    Label title = new Label(titlePanel, SWT.NONE);
    title.setFont(JFaceResources.getFontRegistry().getBold(JFaceResources.DEFAULT_FONT));
    title.setLayoutData(GridDataBuilder.newData().align(SWT.FILL, SWT.CENTER).grab(true, false).toData());
    title.setBackground(backgroundColor);
    title.setText(notice.title);
    if (!notice.active) {
      title.setForeground(disabledTextColor);
    } else {
      title.setForeground(Theme.color("text"));
    }
    // Without an action the header holds only the title.
    if (notice.action != null) {
      // action button
      ToolBar actionBar = new ToolBar(titlePanel, SWT.FLAT | SWT.RIGHT);
      actionBar.setLayoutData(GridDataBuilder.newData().align(SWT.END, SWT.CENTER).toData());
      actionBar.setBackground(backgroundColor);
      actionBar.setForeground(Theme.color("text"));
      ToolItem actionButton = new ToolItem(actionBar, SWT.PUSH);
      actionButton.setImage(IconManager.getIcon(notice.action.icon));
      actionButton.setText(notice.action.description);
      actionButton.addSelectionListener(new ActionButtonListener(this));
    }

    UiThread.addSeparator(this);

    // Message panel
    Composite messagePanel = new Composite(this, SWT.NONE);
    messagePanel.setLayout(LayoutFactory.newLayout().margins(10, 10).toLayout());
    messagePanel.setLayoutData(GridDataBuilder.newData().grab(true, false).toData());
    messagePanel.setBackground(backgroundColor);

    // Status
    if (notice.message != null) {
      String statusMessage = notice.message.text;
      MessageType messageType;
      // Maps the notice severity one-to-one onto MessageType. The default branch cannot be reached
      // with the three current constants and throws if another constant is added without a case
      // here.
      switch (notice.message.severity) {
        case INFO:
          messageType = MessageType.INFO;
          break;
        case WARNING:
          messageType = MessageType.WARNING;
          break;
        case ERROR:
          messageType = MessageType.ERROR;
          break;
        default:
          throw new IncompatibleClassChangeError();
      }
      new ValidationHelper(messagePanel, statusMessage, messageType);
    }

    // info
    Link info = new Link(messagePanel, SWT.WRAP);
    info.setText(notice.linkText);
    info.setLayoutData(GridDataBuilder.newData().grab(true, false).toData());
    // Clicks on embedded links are routed to LinkClickListener.
    info.addSelectionListener(new LinkClickListener(this, info));
    info.setBackground(backgroundColor);
    if (!notice.active) {
      info.setForeground(disabledTextColor);
    } else {
      info.setForeground(Theme.color("text"));
    }
  }
}
