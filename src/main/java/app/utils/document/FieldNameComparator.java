/*
 * Orders DocumentField objects by their name fields using String.compareTo, which is
 * case-sensitive lexicographic order.
 */
package app.utils.document;

import java.util.Comparator;

public class FieldNameComparator implements Comparator<DocumentField> {
    public int compareNames(DocumentField _this, DocumentField that) {
        return _this.name.compareTo(that.name);
    }

    @Override
    public int compare(DocumentField _this, DocumentField that) {
        return compareNames(_this, that);
    }
}
