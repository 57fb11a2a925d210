package t3.utils.dataset;

/**
 * A model read from a model file, with the database and collection it is meant for.
 */
public class ParseResult {

    private final Model model;
    private final String databaseName;
    private final String collectionName;

    /**
     * The values are kept as given; nothing here checks them.
     */
    public ParseResult(Model model, String databaseName, String collectionName) {
        this.model = model;
        this.databaseName = databaseName;
        this.collectionName = collectionName;
    }

    public Model getModel() {
        return model;
    }

    public String getDatabaseName() {
        return databaseName;
    }

    public String getCollectionName() {
        return collectionName;
    }
}
