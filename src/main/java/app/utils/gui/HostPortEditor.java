package app.utils.gui;

import java.util.function.Supplier;

import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Text;

import app.utils.FieldSpec;
import app.utils.connman.ConnectionConfig;

/**
 * Form row editing a {@link ConnectionConfig} field's host and port in two text boxes; the
 * address is stored only while the port is a valid one.
 */
public class HostPortEditor extends FieldEditor {

    protected final Composite row;
    protected final Text host;
    protected final Text port;

    public HostPortEditor(Composite parent, FieldSpec field, Supplier<?> model) {
        super(parent, field, model);
        createLabel(parent);
        row = createRow(parent, 3);
        host = new Text(row, SWT.BORDER);
        host.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));
        new Label(row, SWT.NONE).setText(":");
        port = new Text(row, SWT.BORDER);
        GridData portData = new GridData(SWT.LEFT, SWT.CENTER, false, false);
        // The port box is 60 pixels wide.
        portData.widthHint = 60;
        port.setLayoutData(portData);
        // Every edit of either box tries to store; while the port can't be parsed, nothing is
        // written.
        host.addModifyListener(e -> store());
        port.addModifyListener(e -> store());
    }

    public String getHostText() {
        // Trimmed so surrounding spaces reach neither the model nor parsePort.
        return host.getText().trim();
    }

    public String getPortText() {
        return port.getText().trim();
    }

    @Override
    public Control getControl() {
        return row;
    }

    @Override
    protected Object readValue() {
        Integer portNumber = ConnectionConfig.parsePort(getPortText());
        // When parsePort gives null, the whole value is null, so a host change alone is not stored
        // either.
        if (portNumber == null) {
            return null;
        }
        // Keeps the other settings of the stored address.
        Object current = field.get(model.get());
        // Each read builds a new object, so the model gets a new address through field.set rather
        // than an edit of the stored one.
        ConnectionConfig address = current instanceof ConnectionConfig
                ? new ConnectionConfig((ConnectionConfig) current) : new ConnectionConfig();
        address.setHost(getHostText());
        address.setPort(portNumber);
        return address;
    }

    @Override
    protected void showValue(Object value) {
        // The value must be a ConnectionConfig or null, or the cast throws.
        ConnectionConfig address = (ConnectionConfig) value;
        host.setText(address == null || address.getHost() == null ? "" : address.getHost());
        port.setText(address == null ? "" : String.valueOf(address.getPort()));
    }
}
