/*
 * Dialog that edits a host and port held as a ConnectionConfig. setHostPort supplies the starting
 * values, and initValues copies them into the two text fields. okPressed parses both fields; if
 * either one fails, it shows an error and returns without passing on. Only after both parse does
 * it replace hostPort and hand off to the base okPressed, after which getHostPort returns the new
 * config.
 */
package app.utils.connman;

import inet.ipaddr.HostName;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;

import t3.utils.swt.GridDataBuilder;
import t3.utils.swt.LayoutFactory;
import t3.utils.swt.WidgetFactory;
import t3.utils.gui.dialogs.BaseDialog;
import t3.utils.gui.dialogs.MessageDialogs;

public class HostPortDialog extends BaseDialog {
  protected HostPortDialog(Shell parentShell) {
    super(parentShell);
  }

  public void setHostPort(ConnectionConfig hostPort) {
    this.hostPort = hostPort;
  }
  
  @Override
  protected void okPressed() {
    String hostText = this.hostText.getText();
    // A null result means the text was rejected, and the early return keeps the dialog open so the
    // user can correct it.
    HostName hostName = ConnectionConfig.parseHostName(hostText);
    if (hostName == null) {
      MessageDialogs.showError(
        getShell(),
        "Error",
        "Invalid host name or IP address: '" + hostText + "'"
      );
      return;
    }
    String portText = this.portText.getText();
    // The port is checked only after the host passes, so at most one error dialog is shown per
    // press.
    Integer port = ConnectionConfig.parsePort(portText);
    if (port == null) {
      MessageDialogs.showError(
        getShell(),
        "Error",
        "Invalid port number: '"
      + portText
      + "'. Please enter a number in valid port range [0-65535]"
      );
      return;
    }
    // hostPort changes only once both values parse, so a failed press leaves the previous config
    // in place. The host comes from the parsed HostName, not from the raw text.
    hostPort = new ConnectionConfig(hostName.getHost(), port);
    super.okPressed();
  }

  public ConnectionConfig getHostPort() {
    return this.hostPort;
  }
  
  @Override
  protected Control createDialogArea(Composite parent) {
    Composite area = (Composite)super.createDialogArea(parent);
    area.setLayoutData(
      GridDataBuilder.builder()
      .align(SWT.FILL, SWT.FILL)
      .grab(true, true)
      .minSize(400, 0)
      .build()
    );
    // Four columns: the intro label and separator each span all four, and the Server label, host
    // text, Port label and port text fill one row.
    area.setLayout(
      LayoutFactory.builder()
      .numColumns(4)
      .equalWidth(false)
      .spacing(10, 5)
      .margins(10,10)
      .extendedMargins(0, 0, 10, 0)
      .build()
    );
    Label label = new Label(area, SWT.NONE);
    label.setLayoutData(
      GridDataBuilder.builder()
      .align(SWT.FILL, SWT.TOP)
      .span(4, 1)
      .grab(true, false)
      .build()
    );
    label.setText("Enter the host name or IP address and the port:");
    
    Label sep = new Label(area, SWT.HORIZONTAL);
    sep.setLayoutData(
      GridDataBuilder.defaultBuilder()
      .span(4, 1)
      .grab(true, false)
      .indent(0, 5)
      .build()
    );
    
    Label hostLabel = new Label(area, SWT.NONE);
    hostLabel.setText("Server:");
    
    hostText = WidgetFactory.TEXT.create(area);
    hostText.setLayoutData(
      GridDataBuilder.builder()
      .align(SWT.FILL, SWT.CENTER)
      .span(1, 1)
      .grab(true, false)
      .build()
    );
    
    Label portLabel = new Label(area, SWT.NONE);
    portLabel.setText("Port:");
    
    portText = WidgetFactory.TEXT.create(area);
    // The port field takes no spare width and has a 50 width hint, so the host field absorbs the
    // extra room.
    portText.setLayoutData(
      GridDataBuilder.builder()
      .align(SWT.LEFT, SWT.CENTER)
      .hint(50, -1)
      .span(1, 1)
      .grab(false, false)
      .build()
    );
    return area;
  }

  @Override
  protected void initValues() {
    this.hostText.setText(hostPort.getHost());
    this.portText.setText(hostPort.getPort() + "");
  }

  /**
   * Used when setHostPort is never called: an empty host and port 27017.
   */
  private ConnectionConfig hostPort = new ConnectionConfig("", 27017);
  private Text hostText;
  private Text portText;
}
