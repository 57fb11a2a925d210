package t3.schema.report;

/**
 * Parts of the MS Word document to conduct matching templating rules for.
 */
enum TemplateType {
    /**
     * Table of contents.
     */
    TableOfContents,
    /**
     * General text paragraph.
     */
    Paragraph,
    /**
     * A comment.
     */
    Comment,
    /**
     * Contains a chart.
     */
    Chart,
    /**
     * Contains a query.
     */
    Query,
    /**
     * Heading levels 1 to 9, with the same names as HeadingStyle.
     */
    Heading1,
    Heading2,
    Heading3,
    Heading4,
    Heading5,
    Heading6,
    Heading7,
    Heading8,
    Heading9,
    InlineText,
    InlineMonospace,
    InlineBoldText,
    InlineBoldItalicText,
    InlineItalicText,
    InlineObjectPathElement,
    InlineArrayPathElement,
    InlineBinaryPathElement,
    InlineBoolPathElement,
    InlineCodePathElement,
    InlineDatePathElement,
    InlineIdPathElement,
    InlineInt32PathElement,
    InlineInt64PathElement,
    InlineDecimal128PathElement,
    InlineMaxKeyPathElement,
    InlineMinKeyPathElement,
    InlineDoublePathElement,
    InlineNumericPathElement,
    InlineOtherPathElement,
    InlineReferencePathElement,
    InlineRegexPathElement,
    InlineStringPathElement,
    InlineSymbolPathElement,
    InlineTimePathElement,
    SortBy,
    CoverPage;

    /**
     * Allows to parse a string into the corresponding template type.
     * 
     * @param text The text to analyze.
     * @return The corresponding enum value.
     */
    public static TemplateType parse(String text) {
        // Only underscores are removed and the input is not upper-cased, so it must already be
        // upper case. For example, "INLINE_BOLD_TEXT" becomes "INLINEBOLDTEXT", which matches
        // InlineBoldText, while "inline_text" matches nothing.
        String normalizedString = text.replace("_", "");
        for (TemplateType possibility : TemplateType.values()) {
            if (possibility.toString().toUpperCase().equals(normalizedString)) {
                return possibility;
            }
        }
        // Any text that matches no constant is rejected.
        throw new IllegalArgumentException("Unknwon template type '" + normalizedString + "'.");
    }
}
