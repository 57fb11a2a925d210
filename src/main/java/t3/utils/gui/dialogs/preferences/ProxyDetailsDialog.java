package t3.utils.gui.dialogs.preferences;

import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;

import t3.utils.proxy.ProxyConfiguration;
import t3.utils.store.AppSettings;

/**
 * The details of a failed network check: the error and the proxy settings that were tried.
 */
public class ProxyDetailsDialog extends Dialog {

    private final String errorMessage;
    private final AppSettings settings;

    public ProxyDetailsDialog(Shell parent, String errorMessage, AppSettings settings) {
        super(parent);
        this.errorMessage = errorMessage;
        this.settings = settings;
        setShellStyle(getShellStyle() | SWT.RESIZE);
    }

    @Override
    protected void configureShell(Shell shell) {
        super.configureShell(shell);
        shell.setText("Connection Check Details");
    }

    @Override
    protected Control createDialogArea(Composite parent) {
        Composite area = (Composite) super.createDialogArea(parent);
        Text text = new Text(area, SWT.MULTI | SWT.READ_ONLY | SWT.WRAP | SWT.V_SCROLL | SWT.BORDER);
        GridData data = new GridData(SWT.FILL, SWT.FILL, true, true);
        data.widthHint = 480;
        data.heightHint = 220;
        text.setLayoutData(data);
        text.setText(describe());
        return area;
    }

    private String describe() {
        StringBuilder details = new StringBuilder();
        // A null message becomes a general line. A blank line separates the error from the
        // settings.
        details.append(errorMessage == null ? "The check failed." : errorMessage).append("\n\n");
        // The mode is always listed, even when no proxy host is set.
        details.append("Proxy mode: ").append(settings.getProxyAuth().getMode()).append('\n');
        ProxyConfiguration proxy = settings.getProxy();
        // Proxy and user lines appear only when a host is set.
        if (proxy != null && proxy.getHost() != null && !proxy.getHost().isEmpty()) {
            details.append("Proxy: ").append(proxy.getType()).append(' ')
                    .append(proxy.getHost()).append(':').append(proxy.getPort()).append('\n');
            String user = settings.getProxyAuth().getUsername();
            if (user != null && !user.isEmpty()) {
                // Only the user name is added.
                details.append("User: ").append(user).append('\n');
            }
        }
        return details.toString();
    }

    @Override
    protected void createButtonsForButtonBar(Composite parent) {
        // Uses OK_ID under a Close label, so the default handling closes the dialog with OK.
        createButton(parent, IDialogConstants.OK_ID, IDialogConstants.CLOSE_LABEL, true);
    }
}
