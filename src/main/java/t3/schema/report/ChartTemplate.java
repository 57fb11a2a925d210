package t3.schema.report;

import java.util.regex.Pattern;

/** 
 * 
 * Allows to splice the title and image id into the embed section of the chart template.
 */
class ChartTemplate extends WordTemplate {
    
    /**
     * Creates a new template.
     * 
     * @param type The type of the template.
     * @param source The template source.
     */
    public ChartTemplate(TemplateType type, String source) {
        // Every blip embed ID is replaced by the IMAGE_ID placeholder before the base controller
        // sees the source.
        super(type, placeholderImage(source));
        // The check runs on the original source and needs at least one purely alphanumeric embed
        // ID. Otherwise construction throws after the base constructor has run.
        Pattern imageSectionPattern = Pattern.compile("<a:blip r:embed=\"[a-zA-Z0-9]+\">");
        if (!imageSectionPattern.matcher(source).find()) {
            throw new IllegalArgumentException("Could not find embedded image section in chart template source.");
        }
    }
    
    private static String placeholderImage(String source) {
        return source.replaceAll("<a:blip r:embed=\"[^\"]+\">", "<a:blip r:embed=\"{{{IMAGE_ID}}}\">");
    }
    
    /**
     * Allows to reset the title and the image ID.
     * 
     * @return The instance itself.
     */
    protected ChartTemplate clearChart() {
        // Clears both title and image ID, so neither keeps a value from the last chart.
        super.reset();
        this.setTitle("");
        this.setImageId("");
        return this;
    }

    /**
     * Allows to define the title of the current chart.
     * 
     * @param title The content to write.
     * @return The instance itself.
     */
    public ChartTemplate setTitle(String title) {
        this.putValue("title", this.escapeText(title));
        return this;
    }

    /**
     * Allows to set the image ID to embed.
     * 
     * @param id The ID to set.
     * @return The instance itself.
     */
    public ChartTemplate setImageId(String id) {
        // IDs go through escapeId while titles go through escapeText.
        this.putValue("image_id", this.escapeId(id));
        return this;
    }

    @Override
    protected WordTemplate reset() {
        return this.clearChart();
    }
}
