package app.utils.document;

import java.util.Comparator;

/**
 * Orders fields by name using String.compareTo. This is case-sensitive and throws if either name
 * is null.
 */
public class FieldNameComparator implements Comparator<FieldSpecList> {
    public int compareNames(FieldSpecList _this, FieldSpecList that) {
        return _this.name.compareTo(that.name);
    }

    @Override
    public int compare(FieldSpecList _this, FieldSpecList that) {
        return compareNames(_this, that);
    }
}
