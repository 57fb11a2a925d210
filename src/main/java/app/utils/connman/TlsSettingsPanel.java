package app.utils.connman;

import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;

import javax.security.auth.x500.X500Principal;

import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Text;
import org.pmw.tinylog.Logger;

import t3.utils.swt.UiThread;

/**
 * The TLS part of the connection settings: a check button that turns TLS on, and the root CA and
 * client certificate files that it then uses.
 */
class TlsSettingsPanel extends Composite {
    Button selectionControl;
    Text caFileText;
    Text certificateText;
    Text keyText;
    Button keyPasswordButton;

    TlsSettingsPanel(final Composite parent, final int style) {
        super(parent, style);
    }

    /** The certificate fields can be edited only while TLS is selected. */
    void onSelectionChanged(final boolean selected) {
        UiThread.setEnabled(caFileText, selected);
        UiThread.setEnabled(certificateText, selected);
        UiThread.setEnabled(keyText, selected);
        UiThread.setEnabled(keyPasswordButton, selected);
    }

    void setUseSsl(final boolean useSsl) {
        if (!UiThread.isDisposed(selectionControl)) {
            selectionControl.setSelection(useSsl);
        }
    }

    /** Enables the fields to match the TLS button. */
    void updateControls() {
        onSelectionChanged(!UiThread.isDisposed(selectionControl) && selectionControl.getSelection());
    }

    /** Marks the client certificate field as optional (a hint in the empty field). */
    void setClientCertificateOptional(final boolean optional) {
        setHint(certificateText, optional);
    }

    void setClientKeyOptional(final boolean optional) {
        setHint(keyText, optional);
    }

    private static void setHint(final Text text, final boolean optional) {
        if (!UiThread.isDisposed(text)) {
            text.setMessage(optional ? "optional" : "required");
        }
    }

    /** Marks the client certificate field as required (X.509 authentication needs one). */
    void setClientCertificateRequired(final boolean required) {
        setHint(certificateText, !required);
    }

    void setClientCertificateEnabled(final boolean enabled) {
        UiThread.setEnabled(certificateText, enabled);
    }

    boolean isClientCertificateSelected() {
        return !getClientCertificatePath().isBlank();
    }

    String getClientCertificatePath() {
        return UiThread.isDisposed(certificateText) ? "" : certificateText.getText().trim();
    }

    String getClientKeyPath() {
        return UiThread.isDisposed(keyText) ? "" : keyText.getText().trim();
    }

    /** Whether the password of the client key is asked for when connecting. */
    boolean isClientKeyPasswordPrompted() {
        return !UiThread.isDisposed(keyPasswordButton) && keyPasswordButton.getSelection();
    }

    /**
     * The subject of the client certificate (RFC 2253), which is the user name of X.509
     * authentication; null without a readable certificate.
     */
    String getCertificateUserName() {
        if (!isClientCertificateSelected()) {
            return null;
        }
        try (InputStream in = Files.newInputStream(Path.of(getClientCertificatePath()))) {
            final X509Certificate certificate = (X509Certificate) CertificateFactory.getInstance("X.509").generateCertificate(in);
            return certificate.getSubjectX500Principal().getName(X500Principal.RFC2253);
        } catch (Exception e) {
            Logger.warn(e, "Cannot read the client certificate {0}", getClientCertificatePath());
            return null;
        }
    }
}
