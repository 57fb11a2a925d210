package t3.resources.ui.quickshare;

import java.util.Arrays;
import java.util.List;

import org.eclipse.jface.dialogs.InputDialog;
import org.eclipse.swt.widgets.Shell;
import org.pmw.tinylog.Logger;

import app.elderex.EldeRexApi;
import app.resource.Message;
import app.resource.ResourceDetails;
import t3.utils.gui.dialogs.MessageDialogs;

/**
 * Quick Share of one resource (a saved query or a connection): asks for the e-mail addresses of
 * the people to send it to and sends the request through the sharing service.
 */
public class QuickShareDialog extends InputDialog {

    private final ResourceDetails resource;

    public QuickShareDialog(Shell shell, ResourceDetails resource) {
        super(shell, "Quick Share " + resource.getName(),
                "E-mail addresses of the people to share \"" + resource.getName() + "\" with (separated by commas):",
                "", QuickShareDialog::validate);
        this.resource = resource;
    }

    private static String validate(String text) {
        List<String> emails = parse(text);
        if (emails.isEmpty()) {
            return "Enter at least one e-mail address.";
        }
        return emails.stream().filter(e -> !e.matches("[^@\\s]+@[^@\\s]+")).findFirst()
                .map(e -> "\"" + e + "\" is not an e-mail address.").orElse(null);
    }

    private static List<String> parse(String text) {
        return Arrays.stream(text == null ? new String[0] : text.split("[,;\\s]+")).map(String::trim)
                .filter(s -> !s.isEmpty()).toList();
    }

    @Override
    protected void okPressed() {
        Message request = new Message();
        request.setName(resource.getName());
        request.setResourceType(resource.getConnectionContext());
        request.setMetadata(new app.resource.ResourceInfo());
        request.setDetails(resource);
        request.setAddressees(parse(getValue()));
        if (!EldeRexApi.createQuickShare(request)) {
            Logger.warn("Quick Share of {} failed", resource.getName());
            MessageDialogs.showError(getShell(), "Quick Share failed",
                    "\"" + resource.getName() + "\" could not be shared. Please try again later.");
            return;
        }
        super.okPressed();
    }
}
