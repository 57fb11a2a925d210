package t3.utils.gui.license;

/**
 * A notice's status message and its severity.
 */
final class PageReporter {

    final String text;
    final Severity severity;

    /**
     * The severity decides how the status message is shown.
     */
    PageReporter(String text, Severity severity) {
        this.text = text;
        this.severity = severity;
    }
}
