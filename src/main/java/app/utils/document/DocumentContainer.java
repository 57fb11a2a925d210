/*
 * Keeps an ordered, mutable list of Document2 objects together with a display name, an optional
 * styled name, a visibility flag and an optional storage token. Every method that puts documents
 * in (setDocuments, add, addAll, set) first calls createId("_id") on any document whose getId() is
 * null. Lookups scan the list from the front and return the first match or null. Instances come
 * from the static factories: of and empty build containers without a token, while create derives
 * the token by hashing the connection id, collection and name.
 */
package app.utils.document;

import com.google.common.base.Strings;
import com.google.common.hash.Hashing;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Optional;

import org.eclipse.jface.viewers.StyledString;

import app.utils.ValueFormatter;
import app.utils.connman.Connection2;

public class DocumentContainer {
    /**
     * setDocuments stores the caller's list itself, so later changes made through either reference
     * show up in both.
     */
    protected List documents;
    protected String name;
    protected StyledString styledName;
    /**
     * Null for containers built by of or empty; for containers built by create it holds the hex
     * MD5 of the connection, collection and name.
     */
    private final String storageToken;
    protected boolean visible = false;

    private DocumentContainer(String name, String storageToken) {
        this.name = name;
        this.storageToken = storageToken;
        this.documents = new ArrayList();
    }

    private DocumentContainer(String name, String storageToken, StyledString styledName) {
        this(name, storageToken);
        this.styledName = styledName;
    }

    public List getDocuments() {
        return documents;
    }

    public void setDocuments(List documents) {
        // Ids are added to the incoming documents before the list replaces the current one.
        ensureId(documents);
        this.documents = documents;
    }

    /**
     * Add a document to the end of the list.
     *
     * @param document to add, duh..
     */
    public void add(Document2 document) {
        ensureId(document);
        documents.add(document);
    }

    /**
     * Add all documents to end of the list.
     *
     * @param toAdd documents to add
     */
    public void addAll(Collection toAdd) {
        ensureId(toAdd);
        documents.addAll(toAdd);
    }

    // Make sure all documents have an _id field
    private void ensureId(Collection documents) {
        // The loop casts each element to Document2, so an element of another type throws
        // ClassCastException, and the documents before it have already been given ids.
        for (Document2 document : (Collection<Document2>) documents) {
            ensureId(document);
        }
    }

    // Make sure document has an _id field
    private void ensureId(Document2 document) {
        if (document.getId() == null) {
            document.createId("_id");
        }
    }

    public String getName() {
        return name;
    }

    public StyledString getStyledName() {
        return styledName;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setStyledName(StyledString styledName) {
        this.styledName = styledName;
    }

    public int size() {
        return documents.size();
    }

    public boolean isEmpty() {
        return documents.isEmpty();
    }

    /**
     * Convenience method equivalent to get(0) that returns null if documents is empty.
     *
     * @return the first document or null
     */
    public Document2 first() {
        return documents.isEmpty() ? null : (Document2) documents.get(0);
    }

    /**
     * Matches by identity (==), not equals, unlike remove, which relies on List.remove and so on
     * equals.
     */
    public int indexOf(Document2 doc) {
        int size = documents.size();
        for (int i = 0; i < size; i ++) {
            if (documents.get(i) == doc) {
                return i;
            }
        }
        return -1;
    }

    public void set(int index, Document2 document) {
        ensureId(document);
        documents.set(index, document);
    }

    public Document2 get(int index) {
        // Only indexes past the end give null; a negative index still reaches List.get and throws.
        return index >= documents.size() ? null : (Document2) documents.get(index);
    }

    @Deprecated
    public Document2 findByValue(Object value) {
        // A null value returns null without scanning, since the comparison calls equals on the
        // value.
        if (value == null) {
            return null;
        }
        for (int i = 0, n = documents.size(); i < n; i ++) {
            Document2 d = (Document2) documents.get(i);
            if (value.equals(d.getKey())) {
                return d;
            }
        }
        return null;
    }

    public Document2 findByField(Object value, ValueFormatter selector) {
        if (value == null) {
            return null;
        }
        for (int i = 0, n = documents.size(); i < n; i ++) {
            Document2 d = (Document2) documents.get(i);
            // The value is compared with the key as rendered by the selector, so it must be given
            // in that formatted form.
            if (value.equals(d.getFormattedKey(selector))) {
                return d;
            }
        }
        return null;
    }

    public boolean remove(Document2 document) {
        return documents.remove(document);
    }

    public boolean isVisible() {
        return visible;
    }

    public void setVisible(boolean visible) {
        this.visible = visible;
    }

    public Object[] toArray() {
        return documents.toArray();
    }

    /**
     * Determines the most frequent type of a specific field across the documents of the container.
     *
     * @param fieldName complex field name in dot notatation
     * @return most frequent type of this field, STRING by default.
     */
    public FieldType inferFieldType(String fieldName) {
        // STRING is seeded with 0 so that counts.get(topType) is never null. For documents whose
        // field resolves to types X, Y, Y: X reaches 1 > 0 and becomes top, Y reaches 1 and does
        // not beat 1, then Y reaches 2 and wins. Documents where resolve returns null are skipped,
        // and if none resolve the result is STRING.
        var counts = new HashMap();
        counts.put(FieldType.STRING, 0);
        FieldType topType = FieldType.STRING;
        for (Document2 document : (List<Document2>) documents) {
            DocumentField field = document.resolve(fieldName);
            if (field != null) {
                Integer count = (Integer) counts.get(field.getFieldType());
                count = count == null ? 1 : ++count;
                counts.put(field.getFieldType(), count);
                // The comparison is strict, so a type that only ties the current leader does not
                // replace it, and the earlier leader stays on top.
                if (count > (Integer) counts.get(topType)) {
                    topType = field.getFieldType();
                }
            }
        }
        return topType;
    }

    public void clear() {
        documents.clear();
    }

    public Optional getStorageToken() {
        // Empty for containers made by of or empty.
        return Optional.ofNullable(storageToken);
    }

    @Override
    public String toString() {
        var toStringBuilder = new StringBuilder();
        toStringBuilder.append("T3DocsContainer{");
        toStringBuilder.append("uniqueStorageToken=").append(storageToken);
        toStringBuilder.append("}");
        return toStringBuilder.toString();
    }

    public static DocumentContainer empty() {
        // The name is the empty string, not null.
        return DocumentContainer.of("");
    }

    public static DocumentContainer of(String name) {
        return new DocumentContainer(name, null);
    }

    public static DocumentContainer create(Connection2 connection, String collection, String name) {
        // A null connection, collection or name contributes an empty string. The NUL separators
        // keep the parts apart, so collection "ab" with name "c" does not hash the same as
        // collection "a" with name "bc".
        String tokenSource = Optional.ofNullable(connection).map(c -> c.getId().toString()).orElse("") + "\0"
                + Strings.nullToEmpty(collection) + "\0" + Strings.nullToEmpty(name);
        // The same inputs always give the same token: 32 lowercase hex characters from the UTF-8
        // bytes.
        String storageToken = Hashing.md5().hashString(tokenSource, StandardCharsets.UTF_8).toString();
        // The styled name is built from the same raw, possibly null, connection, collection and
        // name.
        return new DocumentContainer(name, storageToken, Connection2.styledName(connection, collection, name));
    }
}
