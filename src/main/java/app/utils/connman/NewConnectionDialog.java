/*
 * Asks how a new connection should be set up: either by pasting a connection string or by
 * configuring it manually. createDialogArea builds a description link, then a URI radio (selected
 * by default) with a multi-line text field, then a manual radio, and wires listeners to both
 * radios and to Enter in the text field. okPressed records the trimmed URI text only while the URI
 * radio is selected, so getConnectionUri returns null unless OK was pressed in that state.
 */
package app.utils.connman;

import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Link;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;

import t3.utils.accessibility.AccessibilityUtil;
import t3.utils.swt.GridDataBuilder;
import t3.utils.swt.LayoutFactory;
import t3.utils.swt.UiThread;
import t3.utils.gui.dialogs.BaseDialog;
import app.utils.AppInfo;
import app.utils.AppInfo2;
import app.utils.FeatureFlags;

/** The dialog prompting for the method for configuring a new connection. */
public class NewConnectionDialog extends BaseDialog {
  /**
   * Constructs a new instance with the specified parent shell.
   * @param parentShell the parent shell
   */
  public NewConnectionDialog(Shell parentShell) {
    super(parentShell);
  }

  @Override
  protected void configureShell(Shell newShell) {
    super.configureShell(newShell);
    newShell.setText("New Connection");
  }

  @Override
  protected Control createDialogArea(Composite parent) {
    Composite container = createDialogContainer(parent);
    
    createUriDescription(container);

    uriRadio = new Button(container, SWT.RADIO);
    uriRadio.setText("Paste your connection string (SRV or standard) here:");
    uriRadio.setSelection(true);
    AccessibilityUtil.addAccessibleName(uriRadio, "NEW_CONNECTION_FROM_URI_RADIO");

    // The URI label and text share their own two-column composite, with an extra margin so they
    // sit offset beneath the URI radio.
    Composite uriPortion = new Composite(container, SWT.NONE);
    uriPortion.setLayoutData(
      GridDataBuilder.defaultBuilder()
      .grab(true, false)
      .build()
    );
    uriPortion.setLayout(
      LayoutFactory.defaultBuilder()
      .numColumns(2)
      .extendedMargins(20, 0, 0, 0)
      .build()
    );
    new Label(uriPortion, SWT.NONE).setText("URI:");
    createUriText(uriPortion);
    
    manualRadio = new Button(container, SWT.RADIO);
    manualRadio.setText("Manually configure my connection settings");
    manualRadio.setSelection(false);
    
    uriRadio.addSelectionListener(new UriRadioListener(this));
    manualRadio.addSelectionListener(new ManualConfigRadioListener(this));
    
    AccessibilityUtil.addAccessibleName(manualRadio, "NEW_CONNECTION_MANUAL_CONFIGURE_RADIO");

    // Focus is deferred to a later UI-thread turn, after the dialog area is built. The disposal
    // check skips it if the text is gone by the time the task runs.
    getShell().getDisplay().asyncExec(() -> {
      if (!UiThread.isDisposed(uriText)) {
        uriText.setFocus();
      }
    });
    
    return container;
  }

  private void createUriText(Composite parent) {
    // Multi-line, wrapping and vertically scrolling so a long connection string stays fully
    // visible. It spans five rows and grabs space both ways.
    uriText = new Text(
      parent,
      SWT.MULTI |
      SWT.BORDER |
      SWT.V_SCROLL |
      SWT.WRAP
    );
    
    uriText.setLayoutData(
      GridDataBuilder.defaultBuilder()
      .align(SWT.FILL, SWT.FILL)
      .span(1, 5)
      .grab(true, true)
      .build()
    );
    
    // Enter in this field calls okPressed directly, and the trim there drops any surrounding
    // whitespace or line breaks.
    uriText.addKeyListener(new EnterKeyListener(this));
    AccessibilityUtil.addAccessibleName(uriText, "NEW_CONNECTION_URI_TEXT");
  }

  private static void createUriDescription(Composite parent) {
    Link link = new Link(parent, SWT.WRAP);
    link.setText(buildUriDescription());
    AccessibilityUtil.addAccessibleName(link, "NEW_CONNECTION_FROM_URI_DESCRIPTION_LABEL");
    link.setLayoutData(
      GridDataBuilder.defaultBuilder()
      .align(SWT.FILL, SWT.CENTER)
      .grab(true, false)
      .build()
    );
    UiThread.enableLinks(link);
  }

  private Composite createDialogContainer(Composite parent) {
    Composite container = (Composite)super.createDialogArea(parent);
    container.setLayout(
      LayoutFactory.builder()
      .verticalSpacing(20)
      .horizontalSpacing(10)
      .extendedMargins(10, 10, 20, 20)
      .build()
    );
    
    // The 450 minimum width stops the content from becoming too narrow, and 600 is the preferred
    // width; -1 leaves the height at its default.
    container.setLayoutData(
      GridDataBuilder.builder()
      .align(SWT.FILL, SWT.FILL)
      .grab(true, true)
      .minSize(450, -1)
      .hint(600, -1)
      .build()
    );
    return container;
  }

  private static String buildUriDescription() {
    String productName = AppInfo.getProductName();
    // Both texts link the connection-string words and include the product name; only the text
    // without the ROBO flag also links the Atlas mention.
    if (FeatureFlags.ROBO.isEnabled()) {
      return "If you have a connection string (<a href=\"" + AppInfo2.CONNECTION_STRING_URL + "\">SRV or standard</a>), "
                + "e.g. for your MongoDB Atlas deployment, "
                + "you can paste it here and " + productName + " will auto-configure your connection settings for you.";
    } else {
      return "If you have a connection string (<a href=\"" + AppInfo2.CONNECTION_STRING_URL + "\">SRV or standard</a>), "
                + "e.g. for <a href=\"" + AppInfo2.ATLAS_URL + "\">your MongoDB Atlas</a>"
                + " deployment, you can paste it here and " + productName + " will auto-configure your connection settings for you.";
    }
  }
  
  @Override
  protected void createButtonsForButtonBar(Composite parent) {
    // Next is the default button and carries the OK id, so pressing it runs okPressed.
    Button nextButton = createButton(parent, IDialogConstants.OK_ID, "Next", true);
    AccessibilityUtil.addAccessibleName(nextButton, "NEW_CONNECTION_NEXT_BUTTON");

    Button cancelButton
    = createButton(parent, IDialogConstants.CANCEL_ID, IDialogConstants.CANCEL_LABEL, false);
    AccessibilityUtil.addAccessibleName(cancelButton, "NEW_CONNECTION_CANCEL_BUTTON");
  }
  
  @Override
  protected void okPressed() {
    // With manual selected, connectionUri is left untouched and stays null.
    if (uriRadio.getSelection()) {
      connectionUri = uriText.getText().trim();
    }
    super.okPressed();
  }
  
  public String getConnectionUri() {
    return connectionUri;
  }

  /** the select-from-uri radio button */
  protected Button uriRadio;
  
  /** the manual configuration radio button */
  protected Button manualRadio;
  
  /** the uri text component */
  protected Text uriText;

  private String connectionUri;
}
