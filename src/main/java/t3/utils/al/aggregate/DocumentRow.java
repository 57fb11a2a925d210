/*
 * Builds one output document from named child results. put records each field once, and
 * buildDocument resolves the children in the order of the key list given at construction. Fields
 * whose key is not in that list are left out, and listed keys that were never put are skipped. The
 * two flags are true when any child reports them.
 */
package t3.utils.al.aggregate;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.bson.Document;

import app.utils.document.Document2;
import t3.utils.codec.DocumentConverter;

class DocumentRow implements Result
{
    private final List orderedKeys;
    private final Map<String, Result> fields = new LinkedHashMap<String, Result>();

    public DocumentRow(List keys)
    {
        this.orderedKeys = keys;
    }

    public Document2 toDocument()
    {
        return DocumentConverter.toStrictObject(buildDocument());
    }

    void put(String key, Result result)
    {
        // A key may be set only once, so a second put for the same key, such as two group entries
        // with one name, throws instead of overwriting.
        if (fields.containsKey(key))
        {
            throw new IllegalArgumentException(
                "More than one object has a field with key \"" + key + "\"");
        }
        this.fields.put(key, result);
    }

    public Document buildDocument()
    {
        Map fields = orderedFields();
        Document doc = new Document();
        for (String k : (Set<String>) fields.keySet())
        {
            Object v = ((Result) fields.get(k)).resolve();
            doc.put(k, v);
        }
        return doc;
    }

    private Map orderedFields()
    {
        Map ordered = new LinkedHashMap<String, Result>();
        for (String key : (List<String>) orderedKeys)
        {
            if (fields.containsKey(key))
            {
                ordered.put(key, fields.get(key));
            }
        }
        return ordered;
    }

    @Override
    public boolean isCursor()
    {
        return fields.values().stream().anyMatch(Result::isCursor);
    }

    @Override
    public boolean isRow()
    {
        return fields.values().stream().anyMatch(Result::isRow);
    }

    @Override
    public Object resolve()
    {
        return buildDocument();
    }
}
