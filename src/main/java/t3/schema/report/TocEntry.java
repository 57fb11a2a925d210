package t3.schema.report;

/** 
 * 
 * A single line in the table of contents.
 */
class TocEntry {

    /** The title of the referenced section. */
    public String title;
    /** The level of the referenced section. */
    public int level;
    /** The anchor of the referenced section. */
    public String anchor;
}
