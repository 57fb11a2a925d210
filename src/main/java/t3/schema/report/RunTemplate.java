package t3.schema.report;

import java.util.List;

/** 
 * 
 * Allows to set a bunch of Word runs into a paragraph.
 */
class RunTemplate extends WordTemplate {
    
    /**
     * Creates a new controller.
     * 
     * @param type The type of template given.
     * @param source The template source.
     */
    public RunTemplate(TemplateType type, String source) {
        super(type, extractRunTemplate(source));
    }
    
    // Replaces the whole run holding the content placeholder by the bare placeholder.
    private static String extractRunTemplate(String source) {
        // Only the first placeholder counts. The run around it must open with the exact tag
        // "<w:r>" before it and close after it. Otherwise start or end is -1 and substring throws.
        if (source.contains("{{{CONTENT}}}")) {
            int position = source.indexOf("{{{CONTENT}}}");
            int start = source.lastIndexOf("<w:r>", position);
            int end = source.indexOf("</w:r>", position);
            
            // The whole run holding the placeholder is cut out, so that complete styled runs can
            // be spliced in.
            return source.substring(0, start)
                    + "{{{CONTENT}}}"
                    + source.substring(end + "</w:r>".length());
        }
        throw new IllegalArgumentException("Template source does not contain a CONTENT placeholder.");
    }
    
    /**
     * Removes all runs added to the template since creation or the last reset call.
     * 
     * @return The instance itself.
     */
    protected RunTemplate clearContent() {
        super.reset();
        // Leaves the content value set to empty rather than unset.
        this.putValue("content", "");
        return this;
    }

    /**
     * Allows to append a preformatted run to the text.
     * 
     * @param run The run to add.
     * @return The instance itself.
     */
    public RunTemplate addRun(String run) {
        // Surrounding whitespace is ignored. Only text that starts with "<w:r" and ends with
        // "</w:r>" is accepted.
        String input = run.trim();
        if (input.startsWith("<w:r") && input.endsWith("</w:r>")) {
            this.putValue("content", this.getValue("content", "") + input);
            return this;
        }
        throw new IllegalArgumentException("Given run does not seem to represent one in XML.");
    }

    /**
     * Allows to add a multitude of runs to the current export text.
     * 
     * @param runs The runs to add.
     * @return The instance itself.
     */
    public RunTemplate addRuns(List<String> runs) {
        // Runs are appended in list order. A rejected run throws after the runs before it were
        // already appended.
        runs.forEach(this::addRun);
        return this;
    }
    
    @Override
    protected WordTemplate reset() {
        return this.clearContent();
    }
}
