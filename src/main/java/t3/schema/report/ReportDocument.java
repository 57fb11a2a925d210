package t3.schema.report;

import java.io.File;

/**
 * Defines a document builder to be used for creating an analysis report document.
 */
public interface ReportDocument
{
    /**
     * Adds the specified content to the document.
     * @param content The block to be added to the document.
     */
    void addContent(ReportContent content);

    /**
     * Adds a text of a given style to the document.
     * @param level The kind of text.
     * @param text The text to add to the document.
     */
    void addHeading(HeadingStyle level, String text);

    /**
     * Adds a simple paragraph block to the document.
     * @param paragraph The content of the block.
     */
    void addDescription(String paragraph);

    /**
     * Starts a section for listing fields.
     */
    void startFieldSection();

    /**
     * Adds a summary row to the summary section of the document.
     * @param field The name or path of the field the summary data is about.
     * @param type The type the field-summary data is about.
     * @param probability The probability associated with the row.
     */
    void addSummaryRow(Object field, Object type, long probability);

    /**
     * Saves the given image to the document so that it can be used later on.
     * @param name Name of the image to add.
     * @param content The actual data of the image file.
     * @return The identifier of the image that is to be passed to {@link #addImage(String, String)}.
     */
    String saveImage(String name, byte[] content);

    /**
     * Adds an image with a caption to the document.
     * @param caption The caption (a sentence of a simple phrase) to describe the image.
     * @param id Identifies the image to put in the document.
     */
    void addImage(String caption, String id);

    /**
     * Creates a new builder that can be used to construct formatted text for the document.
     * @return An instance.
     */
    TextBuilder createTextBuilder();

    /**
     * Saves the document to the specified location.
     * @param file The target location of the generated document.
     * @param progress Receives the progress text.
     */
    void save(File file, ProgressTextReceiver progress);

    /**
     * Adds a new document header block to the document. Call this method first before any other blocks are added.
     * @param title The title of the document.
     * @param summary A brief introduction to provide some context.
     * @param docTitle The title to put in the document properties.
     * @param comments The comments to put in the document properties.
     */
    void addHeader(String title, String summary, String docTitle, String comments);
}
