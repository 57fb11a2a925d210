package app.veltavio;

import java.util.function.Consumer;

import org.pmw.tinylog.Logger;

import app.utils.document.DocumentField;
import t3.utils.export.sql.DocumentException;
import t3.utils.export.sql.OmitDocumentException;
import t3.veltavio.options.ExportOptions;
import t3.veltavio.options.PathFieldSpec;

/**
 * How the rows of an import from SQL become documents, from the import's {@link ExportOptions}:
 * what is done with SQL NULL values, with values that fail to convert and with nested columns,
 * and whether dotted field names make embedded documents.
 */
public class RowMappingOptions {

    /**
     * Decides what happens to a field whose column value could not be converted.
     */
    public interface BadFieldHandler {

        /**
         * @param fields takes a substitute field, if the handler makes one
         * @throws OmitDocumentException when the row's document is to be left out
         * @throws DocumentException     when the import is to stop
         */
        void handleBadField(Consumer<DocumentField> fields, PathFieldSpec field, String column, Exception error)
                throws OmitDocumentException, DocumentException;
    }

    /**
     * Decides what happens to a field whose column holds a nested value (an array or structure).
     */
    public interface NestedFieldHandler {

        void process(PathFieldSpec field, Consumer<DocumentField> fields);
    }

    private final ExportOptions options;

    public RowMappingOptions(ExportOptions options) {
        this.options = options;
    }

    public ExportOptions getOptions() {
        return options;
    }

    /**
     * Follows the options' bad field strategy: stop the import, leave the document out, or leave
     * the field out.
     */
    public BadFieldHandler getBadFieldHandler() {
        return (fields, field, column, error) -> {
            String message = "Cannot convert column " + column + " to " + field.getType() + ": " + error.getMessage();
            switch (options.getBadFieldStrategy()) {
                case SKIP_DOCUMENT:
                    throw new OmitDocumentException(message, error);
                case SKIP_FIELD:
                    Logger.debug("{}; field {} left out", message, field.getName());
                    break;
                case ABORT:
                default:
                    throw new DocumentException(message, error);
            }
        };
    }

    /**
     * Nested column values are not converted: their fields are left out of the document.
     */
    public NestedFieldHandler getNestedFieldHandler() {
        return (field, fields) -> Logger.debug("Nested column {} left out of field {}", field.getPath(), field.getName());
    }
}
