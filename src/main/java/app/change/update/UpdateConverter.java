package app.change.update;

import java.util.List;

import org.bson.Document;

import app.capture.CaptureContext;
import app.utils.Masked;

public abstract class UpdateConverter {

    protected final CaptureContext updateContext;

    public UpdateConverter(CaptureContext updateContext) {
        this.updateContext = updateContext;
    }

    /**
     * Masked values are never copied into change entries; any other value passes through
     * unchanged.
     */
    protected Object sanitize(Object value) {
        //replace masked values with null
        return value instanceof Masked ? null : value;
    }

    /* Converts the updated documents into change records */
    public abstract List<?> convert(List<Document> updatedDocuments);
}
