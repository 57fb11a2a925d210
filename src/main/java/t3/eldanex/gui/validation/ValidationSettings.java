package t3.eldanex.gui.validation;

import org.bson.BsonDocument;

/**
 * The document validation of a collection: the validator query, the validation level and action,
 * and the error of the last attempt to read or change them (empty when it worked).
 */
public class ValidationSettings {

    public BsonDocument validator = new BsonDocument();

    public String validationLevel;

    public String validationAction;

    public String errorMessage;
}
