/*
 * Weighs a cache entry as the character count of its key plus its value, with null counted as
 * zero; for example, key ab and value xyz weigh 5.
 */
package t3.utils.store;

import com.google.common.base.Strings;
import com.google.common.cache.Weigher;

class EntryLengthWeigher implements Weigher {

    @Override
    public int weigh(Object key, Object value) {
        return weighEntry((String) key, (String) value);
    }

    public int weighEntry(String key, String value) {
        return Strings.nullToEmpty(key).length() + Strings.nullToEmpty(value).length();
    }
}
