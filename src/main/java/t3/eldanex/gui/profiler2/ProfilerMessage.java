package t3.eldanex.gui.profiler2;

import org.eclipse.jface.viewers.StyledString;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.StyleRange;

import t3.utils.swt.StyleRangeUtils;

/**
 *
 * @description The list of messages displayed by the Profiler
 */

public enum ProfilerMessage {

    /**
     * Entries with a %s placeholder are format templates; callers must fill them before display,
     * since getMessage returns the raw text.
     */
    SHARDED_NOT_SUPPORTED("Query Profiler isn't supported on sharded clusters."),
    UNSUPPORTED("The MongoDB Database Profiler is not supported for the selected database."),
    NO_PERMISSION_TO_TURN_OFF("No permission.", "You don't have the required permissions to switch off the MongoDB Database Profiler. Ask your administrator to set up the permissions."),
    NO_PERMISSION_TO_TURN_ON("No permission.", "You don't have the required permissions to switch on the MongoDB Database Profiler. Ask your administrator to set up the permissions."),
    PERMISSION_TO_CONFIGURE_AND_NO_PERMISSION_TO_VIEW("No permission.", "You can switch the MongoDB Database Profiler on and off but you don’t have the required permissions to view profiling data. Ask your administrator to set up the permissions."),
    NO_PERMISSION("No permission.", "You don't have the required permissions to view profiling data. Ask your administrator to set up your permissions for the MongoDB Database Profiler."),
    OFF("Profiler is OFF. Switch it on to start collecting data about slow queries."),
    UNABLE_TO_SET_PROFILING_STATUS("Unable to set the profiling status."),
    UNABLE_TO_GET_PROFILING_STATUS("Unable to get the profiling status."),
    /**
     * Both parts are kept separate so the short part can be shown in bold; only the long part
     * carries the timeframe placeholder.
     */
    ON_READ_AND_WRITE_NO_SLOW_QUERY_MATCHING_WITH_TIMEFRAME("No slow queries for the last %s.", "Try selecting a broader timeframe."),
    ERROR_CONNECTING_REPLICA_MEMBER("Error connecting to replica member %s : reason %s"),
    /**
     * The text holds an HTML anchor, so it is meant for a widget that renders links rather than
     * plain text.
     */
    QUERY_PROFILER_INFO_MESSAGE("Query Profiler uses the MongoDB Database Profiler to collect data about find and aggregation queries. Use the Profiler switch to start or stop collecting data. \n\n<a href=\"https://knowledge.example/articles/mongodb-query-performance/\">Learn more about the Query Profiler in the Knowledge Base article.</a>");

    /**
     * The optional short part of the message
     */
    private String shortMessage;

    /**
     * The message.
     */
    private String message;

    /**
     * Creates an error message.
     *
     * @param message       The message.
     */
    ProfilerMessage(String message) {
        this.message = message;
    }

    /**
     * Creates an error message.
     *
     * @param shortMessage  The short part of the message.
     * @param message       The message.
     */
    ProfilerMessage(String shortMessage, String message) {
        this.shortMessage = shortMessage;
        this.message = message;
    }

    /**
     * Returns the message of this error.
     *
     * @return the message.
     */
    public String getMessage() {
        return message;
    }

    /**
     * Returns the short message of this error.
     *
     * @return the message.
     */
    public String getShortMessage() {
        return shortMessage;
    }

    /**
     * Returns the full message of this error. ie concatenates the short message and message.
     *
     * @return the message.
     */
    public String getFullMessage() {
        // Single-argument entries leave shortMessage null, so they return the bare message with no
        // leading space.
        if (null == shortMessage) {
            return message;
        }
        return shortMessage + " " + message;
    }

    /**
     * Returns a styled string representation of the full error message.
     *
     * @return the formatted styled string.
     */
    public StyledString getStyledFullMessage() {

        StyledString styledString = new StyledString();

        // Format the short message
        if (null != shortMessage) {
            // The bold range below starts at offset 0 only because the short message is appended
            // first into a new, empty string.
            styledString.append(shortMessage).append(" ").append(message);

            StyleRange styleRange = new StyleRange();
            styleRange.start = 0;
            // Covers just the short message; the separating space and the long message keep the
            // default style.
            styleRange.length = shortMessage.length();
            styleRange.fontStyle = SWT.BOLD;

            // Styling is applied after the text is appended, so the range falls inside the text it
            // marks.
            StyleRangeUtils.applyHighlight(styledString, styleRange);
        } else {
            styledString.append(message);
        }

        return styledString;
    }
}
