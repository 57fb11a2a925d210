package t3.schema.report;

/**
 * Sets the summary properties of a report template; text values go through formatText and the
 * collection through formatName.
 */
class SummaryBuilder extends WordTemplate
{
    public SummaryBuilder(TemplateType template, String name) {
        super(template, name);
    }

    /**
     * Sets the report's title.
     * @param title The title to set.
     * @return The instance.
     */
    public SummaryBuilder setTitle(String title)
    {
        putValue("title", escapeText(title));
        return this;
    }

    /**
     * Sets the report's header/overview.
     * @param overview The new overview.
     * @return The instance.
     */
    public SummaryBuilder setOverview(String overview)
    {
        putValue("overview", escapeText(overview));
        return this;
    }

    /**
     * Sets the report's description.
     * @param description The new description.
     * @return The instance.
     */
    public SummaryBuilder setDescription(String description)
    {
        putValue("description", escapeText(description));
        return this;
    }

    /**
     * Sets the collection to write the report about.
     * @param collection The database and/or collection name.
     * @return The instance.
     */
    public SummaryBuilder setCollection(String collection)
    {
        putValue("collection", escapeText(collection));
        return this;
    }

    protected SummaryBuilder applyDefaults()
    {
        super.reset();
        // These defaults are set through the normal setters, so they are formatted like any other
        // value.
        setCollection("{}");
        setOverview("");
        setTitle("0");
        setDescription("");
        return this;
    }

    @Override
    protected WordTemplate reset()
    {
        // Resetting always restores these summary defaults as well, not just the base ones.
        return applyDefaults();
    }
}
