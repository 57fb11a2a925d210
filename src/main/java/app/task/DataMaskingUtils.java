package app.task;

import java.util.List;
import java.util.function.Function;

import org.apache.commons.lang3.StringUtils;
import org.bson.Document;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;

import app.utils.AppFeature;
import app.utils.AppInfo;
import app.utils.document.Document2;
import t3.common.licensing.check.LicenseCheck;
import t3.utils.gui.dialogs.MessageDialogs;

/**
 * Shared parts of the data masking feature: whether the licence includes it, the limit that a
 * restricted licence puts on masked output, the warning shown before a masking task runs, and
 * helpers for the masking editors and telemetry.
 */
public final class DataMaskingUtils {

    /**
     * The comment put on the queries that read the documents to mask, so that they can be told
     * apart in the server's logs and profiler.
     */
    public static final String QUERY_COMMENT = "Data masking";

    /**
     * How many masked documents a restricted licence may write.
     */
    public static final int serverVersionLimit = 1000;

    /**
     * The key under which the dialog remembers "do not ask again". A new key would show the
     * warning again to users who turned it off.
     */
    private static final String PROMPT_KEY = "dataMasking.runWarning";

    private DataMaskingUtils() {
    }

    /**
     * @return {@code true} if the licence includes data masking
     */
    public static boolean isAvailable() {
        return AppInfo.hasFeature(AppFeature.DATA_MASKING);
    }

    /**
     * @return {@code true} if masked output is limited to {@link #serverVersionLimit} documents
     */
    public static boolean isVersionLimited() {
        return LicenseCheck.isRestricted();
    }

    /**
     * @return {@code true} if the queries of masking jobs carry {@link #QUERY_COMMENT}
     */
    public static boolean hasQueryComment() {
        // Always true: masking queries always carry the comment.
        return true;
    }

    /**
     * @return {@code true} if the warning before a masking run is to be shown; the dialog itself
     * remembers when the user turned it off
     */
    public static boolean isPromptNeeded() {
        // The warning is wanted only when the licence includes masking.
        return isAvailable();
    }

    /**
     * Warns that masking writes changed documents to the target, with a "do not ask again" toggle.
     */
    public static void showPrompt(Shell shell) {
        // The dialog has a single OK button, which is the default (index 0).
        MessageDialogs.showSuppressible(shell, "Data Masking",
                "Data masking writes the masked documents to the target collection. Make sure the target is not a "
                        + "collection whose original data you still need.",
                MessageDialog.WARNING, PROMPT_KEY, new String[] {"OK"}, 0, -1);
    }

    /**
     * Adds a row with a label and the control that the builder makes in the row.
     *
     * @return The row, spanning two columns of a grid parent
     */
    public static Composite addLabeledControl(Composite parent, String label, Function<Composite, Control> builder) {
        Composite row = new Composite(parent, SWT.NONE);
        GridLayout layout = new GridLayout(2, false);
        // Zero margins line the row's label and control up with the parent's other children.
        layout.marginWidth = 0;
        layout.marginHeight = 0;
        row.setLayout(layout);
        // The two-column span is given only under a GridLayout parent, where GridData applies.
        if (parent.getLayout() instanceof GridLayout) {
            row.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 2, 1));
        }
        Label text = new Label(row, SWT.NONE);
        text.setText(label);
        Control control = builder.apply(row);
        // A null control is allowed, and layout data set by the builder is kept.
        if (control != null && control.getLayoutData() == null) {
            control.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));
        }
        return row;
    }

    /**
     * @return The text cut to the given length, ending in "..." when it was longer
     */
    public static String truncate(String text, int maxLength) {
        // StringUtils.abbreviate returns null for null text and rejects a maxLength below 4. For
        // example, "abcdefgh" with 6 gives "abc...".
        return StringUtils.abbreviate(text, maxLength);
    }

    /**
     * Readies a document for a preview of what is written: like an insert, gives it an _id when it
     * has none.
     */
    public static void prepareDocument(Document2 document) {
        // Only a missing _id is added; an existing one is kept.
        if (document.getId() == null) {
            document.createId("_id");
        }
    }

    /**
     * @return The telemetry details of a masking run: how many units it ran
     */
    public static Document createMaskingDetails(List units) {
        // A null list counts as 0 units.
        return new Document("unitCount", units == null ? 0 : units.size());
    }

    /**
     * @return The name of a masking command, as telemetry records it
     */
    public static String describeCommand(Object command) {
        // A null command gives an empty name, otherwise the class's simple name without its
        // package.
        return command == null ? "" : command.getClass().getSimpleName();
    }
}
