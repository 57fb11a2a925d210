/*
 * Asks the user whether to send a report of the last crash, then builds and sends it.
 * createDialogArea, which JFace runs during super.create(), adds an explanatory label and a
 * privacy-policy link to dialogComposite. create() then adds a comment box beneath them, wires
 * listener objects to the Send, Don't Send and Review Details buttons, and focuses Send.
 * createStackTraceArea adds a read-only editor holding the stored crash log. sendReport gathers
 * app, license and OS details plus the user's comment into a BSON Document, attaches stack traces
 * parsed from the editor or from CrashLogStore, and hands the result to ErrorReporter.
 */
package t3.utils.gui.dialogs;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang3.StringUtils;
import org.bson.Document;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Link;
import org.eclipse.swt.widgets.Shell;
import org.pmw.tinylog.Logger;

import t3.common.crash.reports.CrashLogStore;
import app.utils.AppInfo;
import app.utils.OperatingSystem;
import t3.utils.editor.CodeFormat;
import t3.utils.editor.code.CodeEditor;
import app.utils.gui.ValidatedText;
import t3.utils.online.ErrorReporter;
import t3.utils.store.AppSettings;
import t3.utils.swt.GridDataBuilder;
import t3.utils.swt.LayoutFactory;

/**
 * Dialog to inform users about application crash and allows them to send error report.
 */
public class CrashReportDialog extends BaseDialog {

    public CrashReportDialog(Shell parentShell) {
        super(parentShell);
    }

    boolean reviewRequested = false;
    private Composite dialogComposite;
    Composite stackTraceComposite;
    private CodeEditor stackTraceText;
    private ValidatedText commentsText;

    /**
     * Custom button IDs, used both by createButtonsForButtonBar and by getButton in create() so
     * they refer to the same buttons.
     */
    private final static int SEND_BUTTON_ID = 30;
    private final static int DONT_SEND_BUTTON_ID = 31;
    private final static int REVIEW_BUTTON_ID = 32;

    private final static String REVIEW_DETAILS_LABEL = "Review Details";

    @Override
    public void create() {
        // super.create() must run first: it builds dialogComposite and the button bar, and without
        // them getButton below returns nothing and createCommentArea has no parent.
        super.create();
        setHeaderText("Application has crashed");

        Button sendButton = getButton(SEND_BUTTON_ID);
        sendButton.addSelectionListener(new SendReportListener(this));
        getButton(DONT_SEND_BUTTON_ID).addSelectionListener(new DontSendListener(this));
        Button reviewDetailsButton = getButton(REVIEW_BUTTON_ID);
        reviewDetailsButton.setText(REVIEW_DETAILS_LABEL);
        // Added after the label and link from createDialogArea, so the comment box sits below them
        // in the single-column layout.
        createCommentArea();
        reviewDetailsButton.addSelectionListener(new ReviewDetailsListener(this, reviewDetailsButton));

        sendButton.forceFocus();
    }

    @Override
    protected void createButtonsForButtonBar(Composite parent){
        // Send is the default button on every system. Windows places it first in the row, and
        // other systems place it last.
        if (OperatingSystem.isWindows()) {
            createButton(parent, SEND_BUTTON_ID, "Send", true);
            createButton(parent, DONT_SEND_BUTTON_ID, "Don't Send", false);
            createButton(parent, REVIEW_BUTTON_ID, REVIEW_DETAILS_LABEL, false);
        } else {
            createButton(parent, REVIEW_BUTTON_ID, REVIEW_DETAILS_LABEL, false);
            createButton(parent, DONT_SEND_BUTTON_ID, "Don't Send", false);
            createButton(parent, SEND_BUTTON_ID, "Send", true);
        }
    }

    final void createStackTraceArea() {
        stackTraceComposite = new Composite(dialogComposite, SWT.FILL);
        // Adds a border on every system except a Mac.
        int style = OperatingSystem.isMac() ? 0 : SWT.BORDER;
        stackTraceText = new CodeEditor(stackTraceComposite, style | 2 | 0x40 | 4 | 0x10, CodeFormat.MEGASHELL, 4);
        stackTraceText.setEditable(false);

        stackTraceComposite.setLayout(LayoutFactory.fillDefaults().numColumns(1).create());
        // minSize keeps the editor area at least 300 pixels high when it is laid out.
        stackTraceComposite.setLayoutData(GridDataBuilder.fillDefaults().align(SWT.FILL, SWT.FILL).grab(true, true).minSize(0, 300).indent(5, 0).create());

        String crashReport = CrashLogStore.getInstance().getLastCrashReports();
        stackTraceText.setText(crashReport);
        // An empty log still produces a visible message instead of a blank editor, and the failure
        // is logged.
        if (crashReport.isEmpty()) {
            Logger.error("Could not retrieve global crash exception\n");
            stackTraceText.setText("Could not retrieve global crash exception.");
        }
        stackTraceText.setLayoutData(GridDataBuilder.fillDefaults().align(SWT.FILL, SWT.FILL).grab(true, true).create());

        updateShellSize();
    }

    /**
     * The text contains hard line breaks to keep the message narrow. Only the anchor part is
     * clickable, and clicks on it go to FeedbackLinkListener.
     */
    private void createCommentArea() {
        final Link crashHelpMsg = new Link(dialogComposite, SWT.NONE);
        crashHelpMsg.setLayoutData(GridDataBuilder.fillDefaults().indent(5, 5).align(SWT.LEFT, SWT.CENTER).span(1, 1).grab(false, false).create());
        crashHelpMsg.setText("We would also greatly appreciate if you could help us trace the cause of the error " +
                    "by briefly describing\nwhat was the last thing you were doing in " + AppInfo.getName() +
                    " before the crash happened. We won't get back to\nyou. If you\u2019d like to talk " +
                    "with us instead, please do so via the <a href=\"https://acme-tools.example/feedback/\">Feedback and " +
                    "Support page</a>.");
        crashHelpMsg.addSelectionListener(new FeedbackLinkListener(this));

        // The placeholder prompt is passed to ValidatedText separately. sendReport reads
        // getEnteredText as an Optional and sends an empty string when nothing is present.
        commentsText = new ValidatedText(dialogComposite, "Please type your description here",
                SWT.MULTI | SWT.WRAP | SWT.BORDER | SWT.V_SCROLL | SWT.H_SCROLL);
        commentsText.setLayoutData(GridDataBuilder.swtDefaults().align(SWT.FILL, SWT.FILL).grab(true, true).span(1, 1)
                .hint(600, 50).indent(5, 0).create());
        updateShellSize();
    }

    @Override
    protected Control createDialogArea(Composite parent) {
        // Built directly on parent rather than through super.createDialogArea. It is kept in a
        // field so createCommentArea and createStackTraceArea can add to it later.
        dialogComposite = new Composite(parent, SWT.FILL);
        dialogComposite.setLayout(LayoutFactory.fillDefaults().numColumns(1)
                .margins(5, 5).create());
        dialogComposite.setLayoutData(GridDataBuilder.fillDefaults().indent(0, 5)
                .align(SWT.FILL, SWT.FILL).span(1, 1).grab(true, true).create());

        Label label1 = new Label(dialogComposite, SWT.NONE);
        label1.setLayoutData(GridDataBuilder.fillDefaults().indent(5, 5).align(SWT.LEFT, SWT.CENTER).span(1, 1).grab(true, false).create());
        label1.setText(
                AppInfo.getName() + " crashed unexpectedly last time.\n\n" +
                "Please click 'Send' below to send a crash report to Acme Tools to help us fix and improve this issue.\n" +
                "You can review the crash report before sending it and remove any sensitive details you may not wish\n" +
                "to send by clicking 'Review Details' below."
        );

        final Link privacyPolicyLink = new Link(dialogComposite, SWT.NO_FOCUS);
        privacyPolicyLink.setText("<a href=\"https://acme-tools.example/privacy-policy/\">View privacy policy</a>");
        privacyPolicyLink.addSelectionListener(new PrivacyPolicyLinkListener(this));
        privacyPolicyLink.setLayoutData(GridDataBuilder.fillDefaults().indent(5, 0).create());

        return dialogComposite;
    }

    final void sendReport() {
        // Fallback value for any OS property the JVM does not define.
        final String UNKNOWN = "unknown";

        Document errorReport = new Document()
                .append("app", AppSettings.getInstance().getAppId())
                .append("edition", AppInfo.getEdition().toCrashReportEditionFieldText())
                .append("version", AppInfo.getAppVersion().toVersionString())
                .append("licenseType", AppInfo.getLicense().getLicenseType().toString())
                .append("firstInstalledVersion", AppSettings.getInstance().getFirstInstalledVersion())
                .append("os", OperatingSystem.get().toString())
                .append("osName", System.getProperty("os.name", UNKNOWN))
                .append("osArch", System.getProperty("os.arch", UNKNOWN))
                .append("osVersion", System.getProperty("os.version", UNKNOWN))
                .append("comments", commentsText.getEnteredText().orElse(""));

        // When the review editor exists and is not blank, its text is parsed. Otherwise the log is
        // read again from CrashLogStore, so a report can be sent without opening the review area.
        if (hasStackTraceText()) {
            List<List<String>> exceptions = parseStackTraces(stackTraceText.getText());
            appendStackTrace(errorReport, exceptions);
        } else {
            String lastCrashReports = CrashLogStore.getInstance().getLastCrashReports();
            List<List<String>> exceptions = parseStackTraces(lastCrashReports);
            appendStackTrace(errorReport, exceptions);
            // An empty log still sends a report, with an empty stackTrace list plus an error
            // field.
            if (lastCrashReports.isEmpty()) {
                Logger.error("Could not retrieve exception log lines.\n");
                errorReport.append("error", "Could not retrieve exception log lines");
            }
        }

        ErrorReporter.sendErrorReport(errorReport);
    }

    /**
     * Wraps each parsed trace in its own Document with one key, numbered from zero. For example,
     * two traces give [{entry-0: [...]}, {entry-1: [...]}] under stackTrace.
     */
    private void appendStackTrace(Document errorReport, List<List<String>> exceptions) {
        List<Document> doc = new ArrayList<>();
        int i = 0;
        for (List<String> exception : exceptions) {
            Document document = new Document("entry-" + i++, exception);
            doc.add(document);
        }
        errorReport.append("stackTrace", doc);
    }

    private boolean hasStackTraceText() {
        // A null editor means the review area has not been created.
        return (stackTraceText != null && !StringUtils.isBlank(stackTraceText.getText()));
    }

    /**
     * Splits on LF or CRLF. Each line starting with "Crash occurred" opens a new trace and is
     * itself dropped, blank lines are dropped, and every other line goes to the current trace.
     * Lines before the first header go into a list that is never added to the result. Example:
     * "Crash occurred A\nE1\n\nCrash occurred B\nE2" gives [[E1], [E2]], and an empty string gives
     * an empty list.
     */
    private List<List<String>> parseStackTraces(String crashReport) {
        List<List<String>> stackTraces = new ArrayList<>();
        List<String> stackTrace = new ArrayList<>();

        for (String line : crashReport.split("\\r?\\n")) {
            if (line.startsWith("Crash occurred")) {
                stackTrace = new ArrayList<>();
                stackTraces.add(stackTrace);
            } else if (!StringUtils.isBlank(line)) {
                stackTrace.add(line);
            }
        }

        return stackTraces;
    }
}
