package t3.utils.document;

import java.util.Map;

/**
 * A failure to build documents that is tied to single fields: it tells, for each field name, what
 * is wrong with it, so a view can mark those fields.
 */
public interface FieldErrors {

    /**
     * @return the error message of each failing field, keyed by field name
     */
    Map<String, String> getFieldErrors();
}
