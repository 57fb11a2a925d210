package t3.schema.report;

import java.util.List;
import java.util.Objects;

import app.scheme.analysis.CommentedNode;
import app.scheme.analysis.FieldNode;
import app.scheme.analysis.ValueNode;
import app.utils.TextUtils;

/** 
 * 
 * Builds Word runs to represent the content of a paragraph.
 */
class InlineRunBuilder implements TextBuilder {

    /** The style context for this builder. */
    final TemplateContext context;
    
    /** The XML content parts of all runs. */
    final List<String> parts;
    
    /** Whether to insert a space before the next block. */
    private boolean pendingSpace;

    /**
     * Creates a new builder instance.
     * 
     * @param context The context providing the run templates.
     * @param parts The list receiving the XML of all runs.
     */
    InlineRunBuilder(TemplateContext context, List<String> parts) {
        this.context = context;
        this.parts = parts;
        this.pendingSpace = false;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public TextBuilder addText(String text) {
        this.separateFrom(text);
        this.parts.add(this.context.templates.get(TemplateType.InlineText).runBuilder().withText(text).toXml());
        this.pendingSpace = true;
        return this;
    }
    
    /**
     * Adds a space run before the new content if
     * <ul>
     * <li>a space is pending <em>and</em></li>
     * <li>the new content does <em>not</em> begin with a full stop, a comma, or similar punctuation.</li>
     * </ul>
     *
     * @param newString The new content string.
     */
    private void separateFrom(String newString) {
        // Adds a space run only when a space is pending and the new block is non-empty and does
        // not start with one of . , : ? ! ;. For example, addText("value") followed by addText(",
        // more") adds no space run between them.
        if (this.pendingSpace && newString.length() > 0 && !".,:?!;".contains("" + newString.charAt(0))) {
            this.appendSpaceRun();
        }
        // The pending space is cleared even when no space run is added, so an empty block drops
        // it.
        this.pendingSpace = false;
    }

    private void appendSpaceRun() {
        // xml:space="preserve" keeps Word from trimming the run's single space.
        this.parts.add("<w:r><w:t xml:space=\"preserve\"> </w:t></w:r>");
    }
    
    /**
     * {@inheritDoc}
     */
    @Override
    public TextBuilder addItalic(String text) {
        this.separateFrom(text);
        this.parts.add(this.context.templates.get(TemplateType.InlineItalicText).runBuilder().withText(text).toXml());
        this.pendingSpace = true;
        return this;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public TextBuilder addBold(String text) {
        this.separateFrom(text);
        this.parts.add(this.context.templates.get(TemplateType.InlineBoldText).runBuilder().withText(text).toXml());
        this.pendingSpace = true;
        return this;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public ReportContent build() {
        return new ListContent(this.parts);
    }

    @Override
    public TextBuilder addLineBreak() {
        // The next line must not start with a space run, so the pending space is dropped.
        this.pendingSpace = false;
        this.parts.add("<w:r></w:r><w:br/><w:r></w:r>");
        return this;
    }
    
    @Override
    public TextBuilder addPath(CommentedNode currentNode) {
        /* 
         * Add the quoted path from the root to the given node, styling each field name
         * after the type of the value containing it.
         */
        this.separateFrom(" ");
        // Holds the style of the most recent value node, or null. A field name is written only
        // when a value node came just before it, so a field at the head of the path, or a second
        // field in a row, is skipped.
        InlineRunTemplate lastStyle = null;
        InlineRunTemplate quoteStyle = this.context.templates.get(TemplateType.InlineItalicText);
        // Construct path representation.
        this.parts.add(quoteStyle.runBuilder().withText("'").toXml());
        for (CommentedNode pathElement : currentNode.getPathFromRoot()) {
            if (pathElement instanceof FieldNode) {
                if (lastStyle != null) {
                    this.parts.add(lastStyle.runBuilder()
                            .withText(TextUtils.truncate(((FieldNode) pathElement).getSourceName(), 50)).toXml());
                }
                lastStyle = null;
                continue;
            }
            // Otherwise apply style from the element's value type.
            TemplateType type = this.elementStyleOf((ValueNode) pathElement);
            // Value types that elementStyleOf does not map fall back to italic.
            lastStyle = this.context.templates.get(Objects.requireNonNullElse(type, TemplateType.InlineItalicText));
        }
        // If the path ends on a value node, an empty run in that node's style is still added
        // before the closing quote.
        if (lastStyle != null) {
            this.parts.add(lastStyle.runBuilder().withText("").toXml());
        }
        this.parts.add(quoteStyle.runBuilder().withText("'").toXml());
        this.pendingSpace = true;
        return this;
    }

    /**
     * Maps a value type to its path-element style. CODE and CODE_WITH_SCOPE share a style, and so
     * do UNDEFINED, NULL and UNKNOWN. Any other type gives null, and the caller replaces null with
     * italic. InlineNumericPathElement is never returned.
     */
    private TemplateType elementStyleOf(ValueNode subHistogram) {
        return switch (subHistogram.getType()) {
            case ARRAY ->
                TemplateType.InlineArrayPathElement;
            case BINARY ->
                TemplateType.InlineBinaryPathElement;
            case BOOLEAN ->
                TemplateType.InlineBoolPathElement;
            case CODE ->
                TemplateType.InlineCodePathElement;
            case DATE ->
                TemplateType.InlineDatePathElement;
            case MAX_KEY ->
                TemplateType.InlineMaxKeyPathElement;
            case MIN_KEY ->
                TemplateType.InlineMinKeyPathElement;
            case NUMBER ->
                TemplateType.InlineDoublePathElement;
            case NUMBER_DECIMAL ->
                TemplateType.InlineDecimal128PathElement;
            case NUMBER_INT ->
                TemplateType.InlineInt32PathElement;
            case NUMBER_LONG ->
                TemplateType.InlineInt64PathElement;
            case CODE_WITH_SCOPE ->
                TemplateType.InlineCodePathElement;
            case DBREF ->
                TemplateType.InlineReferencePathElement;
            case OBJECT ->
                TemplateType.InlineObjectPathElement;
            case OBJECT_ID ->
                TemplateType.InlineIdPathElement;
            case REGEX ->
                TemplateType.InlineRegexPathElement;
            case STRING ->
                TemplateType.InlineStringPathElement;
            case SYMBOL ->
                TemplateType.InlineSymbolPathElement;
            case TIMESTAMP ->
                TemplateType.InlineTimePathElement;
            case UNDEFINED ->
                TemplateType.InlineOtherPathElement;
            case NULL ->
                TemplateType.InlineOtherPathElement;
            case UNKNOWN ->
                TemplateType.InlineOtherPathElement;
            default ->
                null;
        };
    }
}
