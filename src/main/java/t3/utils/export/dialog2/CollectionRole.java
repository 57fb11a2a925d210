/*
 * The roles a collection chooser can serve; each carries the lowercase word used in headings such
 * as "Choose source collection".
 */
package t3.utils.export.dialog2;

public enum CollectionRole {
    SOURCE("source"),
    TARGET("target");

    private final String description;

    private CollectionRole(String description) {
        this.description = description;
    }

    public String getDescription() {
        return this.description;
    }
}
