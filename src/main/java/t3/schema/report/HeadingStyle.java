/*
 * Nine heading levels, Heading1 through Heading9, matching names in TemplateType.
 */
package t3.schema.report;

/**
 * Available heading styles.
 */
public enum HeadingStyle {
        Heading1,
        Heading2,
        Heading3,
        Heading4,
        Heading5,
        Heading6,
        Heading7,
        Heading8,
        Heading9,
}
