package t3.utils.sqlmongo;

import org.antlr.v4.runtime.ParserRuleContext;

import t3.utils.mongoquery.PageRequest;

/**
 * One statement of the SQL text, with its place in the text, that can be run as a MongoDB query.
 */
public abstract class SqlStatement {

    private final String sourceText;
    private final int startIndex;
    private int endIndex;

    /**
     * @param sourceText the whole SQL text the statement was parsed from
     * @param context    the statement's part of the parse tree
     */
    protected SqlStatement(String sourceText, ParserRuleContext context) {
        this.sourceText = sourceText;
        // A negative start index is clamped to 0.
        this.startIndex = context.getStart() != null ? Math.max(0, context.getStart().getStartIndex()) : 0;
        // The stop index is inclusive, so +1 makes the end exclusive. Without a stop token the
        // statement is empty.
        this.endIndex = context.getStop() != null ? context.getStop().getStopIndex() + 1 : startIndex;
    }

    /** The MongoDB query that runs this statement. */
    public abstract PageRequest buildQuery();

    /** A new query for running the statement; each call builds a fresh one. */
    public PageRequest newPageRequest() {
        return buildQuery();
    }

    public int getStartIndex() {
        return startIndex;
    }

    /** The end offset, exclusive. */
    public int getEndIndex() {
        return endIndex;
    }

    public void setEndIndex(int endIndex) {
        // Not checked against the start. getText clamps it.
        this.endIndex = endIndex;
    }

    /** The statement as written. */
    public String getText() {
        if (sourceText == null) {
            return "";
        }
        // The end never comes before the start or past the text. Start 10 and end 5 give an empty
        // string.
        int end = Math.min(Math.max(endIndex, startIndex), sourceText.length());
        return sourceText.substring(Math.min(startIndex, end), end);
    }

    /** A short name for the statement: its text on one line. */
    public String getName() {
        // Runs of whitespace, newlines included, become one space. "SELECT *\n  FROM t" gives
        // "SELECT * FROM t".
        return getText().replaceAll("\\s+", " ").trim();
    }

    @Override
    public String toString() {
        return getText();
    }
}
