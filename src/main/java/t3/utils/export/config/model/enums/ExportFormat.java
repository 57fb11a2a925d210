package t3.utils.export.config.model.enums;

import app.utils.AppFeature;

/**
 * The forms an export unit writes its documents in.
 */
public enum ExportFormat {
    JSON("JSON", null),
    CSV("CSV", null),
    EXCEL("Excel", null),
    MONGODUMP("BSON - mongodump", null),
    /**
     * Only SQL is tied to a feature; null on the others means every edition offers them.
     */
    SQL("SQL", AppFeature.SQL_MIGRATION),
    COLLECTION("Another collection", null);

    private final String descriptionTitle;
    private final AppFeature appFeature;

    ExportFormat(String descriptionTitle, AppFeature appFeature) {
        this.descriptionTitle = descriptionTitle;
        this.appFeature = appFeature;
    }

    /**
     * The name shown for the format in export descriptions.
     */
    public String getDescriptionTitle() {
        return descriptionTitle;
    }

    /**
     * The feature the format needs, or null when every edition has it.
     */
    public AppFeature getAppFeature() {
        return appFeature;
    }
}
