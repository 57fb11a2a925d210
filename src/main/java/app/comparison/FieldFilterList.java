/*
 * Keeps an ordered list of FieldFilter rules and decides whether a dotted field path is selected
 * by any of them. Both copy constructors copy each filter, so the new list shares no FieldFilter
 * objects with its source, and a null source gives an empty list. toMaps and fromMaps map each
 * filter through FieldFilter's map form. matchesPath and matchesField try the filters in list
 * order and stop at the first that matches.
 */
package app.comparison;

import com.thoughtworks.xstream.XStream;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.pmw.tinylog.Logger;

import app.utils.document.DocumentField;

public class FieldFilterList implements Iterable<FieldFilter> {
    /**
     * getFilters hands out this list itself, so changes made through it change this object.
     */
    private List kb = new ArrayList();

    public FieldFilterList() {
    }

    public FieldFilterList(FieldFilterList o) {
        if (o == null) {
            return;
        }
        for (FieldFilter fieldFilter : (Iterable<FieldFilter>) o) {
            addFilter(new FieldFilter(fieldFilter));
        }
    }

    public FieldFilterList(List list) {
        if (list == null) {
            return;
        }
        for (FieldFilter fieldFilter : (List<FieldFilter>) list) {
            addFilter(new FieldFilter(fieldFilter));
        }
    }

    public List getFilters() {
        return kb;
    }

    public List toMaps() {
        List result = new ArrayList();
        for (FieldFilter filter : (List<FieldFilter>) kb) {
            result.add(filter.toMap());
        }
        return result;
    }

    public static FieldFilterList fromMaps(List data) {
        List filters = new ArrayList();
        for (Map map : (List<Map>) data) {
            filters.add(FieldFilter.fromMap(map));
        }
        return new FieldFilterList(filters);
    }

    public FieldFilter getFilter(int i) {
        return (FieldFilter) kb.get(i);
    }

    public void removeAt(int i) {
        kb.remove(i);
    }

    public void addFilter(FieldFilter item) {
        kb.add(item);
    }

    public boolean isEmpty() {
        return kb.isEmpty();
    }

    public int size() {
        return kb.size();
    }

    public void clear() {
        kb.clear();
    }

    /**
     * Compares by reference, not equals, and removes only the first element that is that same
     * instance.
     */
    public void removeIdentity(Object item) {
        for (int i = 0; i < kb.size(); i++) {
            if (kb.get(i) == item) {
                kb.remove(i);
                break;
            }
        }
    }

    public boolean matchesField(DocumentField field) {
        if (field == null) {
            return false;
        }
        // A null field never matches.
        return matchesPath(field.getPath());
    }

    /**
     * An ANY_OCCURRENCE filter matches when its name appears anywhere in the path as whole
     * segments. Any other mode needs the name to equal the full path. For example, name "b" with
     * path "ab.b.c" is first found at index 1, where the preceding 'a' rejects it. The next search
     * finds it at index 3, with '.' on both sides, so it matches.
     */
    public boolean matchesPath(String path) {
        FieldFilter matcher;
        outer:
        for (Object entry : kb) {
            matcher = (FieldFilter) entry;
            int fi = -1;

            if (matcher.ka == OccurrenceMode.ANY_OCCURRENCE) {
                // The name must cover whole dot-separated path segments
                while (true) {
                    // Each search starts one past the last hit, so overlapping occurrences are
                    // tried too.
                    fi = path.indexOf(matcher.fieldName, fi + 1);
                    if (fi == -1) {
                        continue outer;
                    }
                    boolean startMatch = (fi == 0 || path.charAt(fi - 1) == '.');
                    // A name that runs to the end of the path counts as ending on a segment
                    // boundary.
                    boolean endMatch = (fi + matcher.fieldName.length() >= path.length() || path.charAt(fi + matcher.fieldName.length()) == '.');
                    if (startMatch && endMatch) {
                        return true;
                    }
                    // indexOf can only return the path length for an empty name, so this check
                    // ends the scan there instead of looping forever.
                    if (fi >= path.length()) {
                        continue outer;
                    }
                }
            } else {
                if (matcher.fieldName.equals(path)) {
                    return true;
                }
            }
        }
        return false;
    }

    @Override
    public Iterator<FieldFilter> iterator() {
        return kb.iterator();
    }

    /**
     * Looks the field up by reflection, so a renamed field is logged as not found.
     */
    public static void registerConverters(XStream xstream) {
        Field field;
        try {
            field = FieldFilterList.class.getDeclaredField("kb");
            xstream.aliasField("ey", FieldFilterList.class, field.getName());
        } catch (NoSuchFieldException ex) {
            Logger.error(ex, "Field not found");
        }
    }
}
