package t3.utils.gui.license;

/**
 * One licence notice: title, link text, optional action, whether the licence is active and an
 * optional status message.
 */
final class FieldSpecList {

    final String title;
    final String linkText;
    final FieldTreeEditorHost action;
    final boolean active;
    final PageReporter message;

    FieldSpecList(String title, String linkText, FieldTreeEditorHost action, boolean active, PageReporter message) {
        this.title = title;
        this.linkText = linkText;
        this.action = action;
        this.active = active;
        this.message = message;
    }
}
