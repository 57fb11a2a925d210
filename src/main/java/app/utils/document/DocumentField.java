package app.utils.document;

import com.google.common.collect.Lists;
import com.thoughtworks.xstream.XStream;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;
import java.util.concurrent.ConcurrentHashMap;
import java.util.function.Supplier;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.commons.lang3.StringUtils;
import org.apache.commons.math3.util.Pair;
import org.pmw.tinylog.Logger;

import app.utils.TextUtils;
import app.utils.ValueFormatter;
import t3.utils.render.FieldTextRenderer;

/**
 * Node of a document field tree. Container subclasses override getChildren, getChild and
 * isCollection.
 */
public class DocumentField {
    // Field names below are looked up by name in registerConverters.
    // path segment that matches any field
    public static final String bNG = "$";
    // attributes keyed by class
    private Map bNH = null;
    protected FieldType type;
    protected String name;
    protected Object value;
    // document holding this field
    protected Document2 bNI = null;
    // parent field
    protected DocumentField bNJ = null;
    // ignored flag
    protected boolean bNK = false;
    // enabled flag
    protected boolean JY = false;
    // tag
    protected String bfK = "";
    // array field
    protected ArrayField bNL = null;
    // match mode
    private DiffType bNM = DiffType.IDENTICAL;
    // codec
    private t3.utils.as.EndpointRole bNN;
    // resolved flag
    private boolean bNO;
    // owner
    private DocumentField bNP;
    // the field this one was compared with
    private transient DocumentField counterpart;

    /**
     * Returns the values of this instance as a map.
     */
    public Map/*<String,Object>*/ toMap() {
        // Only type, name and value go into the map. Parent, document, attributes and flags are
        // dropped, and fromMap restores just these three.
        Map fsl = new LinkedHashMap();
        fsl.put("type", this.type.getDescription());
        fsl.put("name", this.name);
        fsl.put("value", this.value);
        return fsl;
    }

    /**
     * Create an instance from a map.
     */
    public static DocumentField fromMap(Map/*<String,Object>*/ map) {
        FieldType type = FieldType.fromString((String) map.get("type"));
        String name = (String) map.get("name");
        Object value = map.get("value");
        return new DocumentField(name, type, value);
    }

    public DocumentField(String name, FieldType type) {
        this.name = name;
        this.type = type;
    }

    public DocumentField(String name, FieldType type, Object value) {
        this(name, type);
        this.value = value;
    }

    public DocumentField(DocumentField parent, String name, FieldType type) {
        this.bNJ = parent;
        this.name = name;
        this.type = type;
    }

    public DocumentField(DocumentField parent, String name, FieldType type, Object value) {
        this.bNJ = parent;
        this.name = name;
        this.type = type;
        this.value = value;
    }

    public void setParent(DocumentField parent) {
        this.bNJ = parent;
    }

    /**
     * Makes this node the parent of the given field and hands the field, and everything below it,
     * this node's document.
     */
    protected void adopt(DocumentField child) {
        child.bNJ = this;
        child.setDocumentInTree(bNI);
    }

    private void setDocumentInTree(Document2 document) {
        if (this != document) {
            this.bNI = document;
        }
        for (Object child : getChildren()) {
            ((DocumentField) child).setDocumentInTree(document);
        }
    }

    /**
     * Looks only at this node. Use findAttributeInChain to search the ancestors as well.
     */
    @SuppressWarnings("unchecked")
    public <T> Optional<T> findAttribute(Class<T> clz) {
        return Optional.ofNullable(bNH != null ? (T) bNH.get(clz) : null);
    }

    @SuppressWarnings("unchecked")
    public <T> Optional<T> findAttributeInChain(Class<T> cls) {
        // The nearest node wins, so an attribute set on a child hides one set on any ancestor.
        for (DocumentField node = this; node != null; node = node.getParent()) {
            Optional optional = node.findAttribute(cls);
            if (optional.isPresent()) {
                return (Optional<T>) optional;
            }
        }
        return Optional.empty();
    }

    /**
     * The map is a ConcurrentHashMap, so computeIfAbsent calls the supplier at most once per class
     * for this node.
     */
    public Object getOrCreateAttribute(Class cls, Supplier supplier) {
        initAttributes();
        return bNH.computeIfAbsent(cls, key -> supplier.get());
    }

    public void setAttribute(Class cls, Object instance) {
        initAttributes();
        bNH.put(cls, instance);
    }

    public void putAttribute(Class cls, Object instance) {
        setAttribute(cls, instance);
    }

    public void setExtension(Class cls, Object instance) {
        setAttribute(cls, instance);
    }

    /**
     * Creates the map lazily, so nodes that never carry attributes allocate none.
     */
    private synchronized void initAttributes() {
        if (bNH == null) {
            bNH = new ConcurrentHashMap();
        }
    }

    public FieldType getFieldType() {
        return type;
    }

    public void setFieldType(FieldType type) {
        this.type = type;
    }

    public Object getValue() {
        return value;
    }

    /**
     * Formats this node with the given formatter.
     *
     * @param selector selects a formatter
     * @return the formatted value of this node
     */
    public Object extract(ValueFormatter selector) {
        return selector.format(this);
    }

    public void setValue(Object value) {
        this.value = value;
    }

    public String getName() {
        return name;
    }

    public void setName(String fieldName) {
        this.name = fieldName;
    }

    public DocumentField getParent() {
        return bNJ;
    }

    public DocumentField getRoot() {
        DocumentField root = this;
        while (root != null && root.getParent() != null) {
            root = root.getParent();
        }
        return root;
    }

    public boolean isCollection() {
        return false;
    }

    /** True for a document or an embedded document. */
    public boolean isDocument() {
        return type == FieldType.DOCUMENT || type == FieldType.OBJECT;
    }

    /**
     * Starts at the parent, so a node is never its own ancestor.
     */
    public boolean hasAncestor(DocumentField ancestor) {
        DocumentField f = this.bNJ;
        while (f != null) {
            if (f == ancestor) {
                return true;
            }
            f = f.bNJ;
        }
        return false;
    }

    public int childCount() {
        return 0;
    }

    public DocumentField getChild(String nodeName) {
        return null;
    }

    /**
     * Requires a parent. It builds a new collection of the parent's children minus this node.
     */
    public Collection getSiblings() {
        Collection siblings = new ArrayList();
        for (DocumentField sibling : bNJ.getChildren()) {
            if (sibling instanceof DocumentField && sibling != this) {
                siblings.add(sibling);
            }
        }
        return siblings;
    }

    public boolean isIgnored() {
        return bNK;
    }

    public void setIgnored(boolean ignored) {
        this.bNK = ignored;
    }

    public boolean isEnabled() {
        return JY;
    }

    public void setEnabled(boolean enabled) {
        this.JY = enabled;
    }

    public String getTag() {
        return bfK;
    }

    public void setTag(String tag) {
        this.bfK = tag;
    }

    public Document2 getDocument() {
        return bNI;
    }

    public Object getDocumentId() {
        return bNI != null ? bNI.getId() : null;
    }

    public Object getDocumentKey() {
        return bNI != null ? bNI.getKey() : null;
    }

    /**
     * Return the result of evaluating the document of this node with the given formatter.
     *
     * @return the formatted key of the document or null if there is no document
     */
    public Object evaluate(ValueFormatter formatter) {
        Document2 document = this.bNI;
        return document != null ? document.getFormattedKey(formatter) : null;
    }

    /**
     * Stops below the Document2 ancestor, so the document's own name is left out. Field c under b
     * under a gives "a.b.c".
     */
    public String getFullPath() {
        StringBuilder path = new StringBuilder(this.name);
        DocumentField scan = bNJ;
        while (scan != null && !(scan instanceof Document2)) {
            path.insert(0, '.');
            path.insert(0, scan.name);
            scan = scan.bNJ;
        }
        return path.toString();
    }

    /* List<String> */
    public List getPathNames() {
        ArrayList path = new ArrayList();
        path.add(this.name);
        DocumentField scan = bNJ;
        while (scan != null && !(scan instanceof Document2)) {
            path.add(0, scan.name);

            scan = scan.bNJ;
        }
        return path;
    }

    /* List<DocumentField> */
    public List getPathNodes() {
        ArrayList path = new ArrayList();
        path.add(this);
        DocumentField scan = bNJ;
        while (scan != null && !(scan instanceof Document2)) {
            path.add(0, scan);
            scan = scan.bNJ;
        }
        return path;
    }

    public boolean isInDocument() {
        return bNJ != null && bNJ.getFieldType() == FieldType.DOCUMENT;
    }

    public boolean isDocumentPath() {
        final String pathname = getFullPath();
        // False when the node belongs to no document.
        if (getDocument() == null) {
            return false;
        }
        final String docPath = getDocument().getKeyPath();
        return pathname.equals(docPath);
    }

    public boolean isInArray() {
        return bNJ != null && bNJ.getFieldType() == FieldType.ARRAY;
    }

    public ArrayField getSchema() {
        return bNL;
    }

    public DiffType getMatchMode() {
        return bNM;
    }

    public void setMatchMode(DiffType matchMode) {
        this.bNM = matchMode;
    }

    public t3.utils.as.EndpointRole getCodec() {
        return bNN;
    }

    public void setCodec(t3.utils.as.EndpointRole codec) {
        this.bNN = codec;
    }

    public void applyMatchMode(DiffType matchMode) {
        this.bNM = matchMode;
    }

    public DocumentField getOwner() {
        return bNP;
    }

    public void setOwner(DocumentField owner) {
        this.bNP = owner;
    }

    public boolean isResolved() {
        return bNO;
    }

    public void setResolved(boolean resolved) {
        this.bNO = resolved;
    }

    /**
     * Find matching FieldSpeclist by name starting at i'th position.
     *
     * @return matching fsl or null
     */
    public DocumentField resolveFrom(List nodes, int i) {
        return resolveRange(nodes, i, nodes.size());
    }

    /**
     * Find matching DocumentField by name starting at i'th position and ending before n'th position.
     *
     * @return matching fsl or null
     */
    public DocumentField resolveRange(List nodes, int i, int n) {
        if (nodes == null) {
            return this;
        }
        DocumentField node = this;
        final int nodeCount = Math.min(nodes.size(), n);
        while (i < nodeCount) {
            DocumentField fif = (DocumentField) nodes.get(i);
            final String name = fif.name;
            // Only object and array nodes can be descended into. Any other node ends the match
            // with null.
            if (node instanceof ObjectField) {
                node = node.getChild(name);
            } else if (node instanceof ArrayField) {
                node = ((ArrayField) node).getElement(name);
            } else {
                node = null;
            }
            if (node == null || node.getFieldType() != fif.type) {
                return null;
            }
            i++;
        }
        return node;
    }

    /**
     * Traverses fields by names to find matching field given path.
     *
     * @param path ordered series of field names, e.g. as an ArrayList or String[]
     * @return the field specified by path or null if not found
     */
    public DocumentField resolvePath(List path) {
        if (path.isEmpty()) {
            return this;
        }
        DocumentField node = this;
        for (int i = 0; i < path.size(); i ++) {
            String fieldName = (String) path.get(i);
            // A "$" segment is skipped, so "a.$.b" resolves the same as "a.b".
            if (fieldName.equals(bNG)) {
                continue;
            }
            if (node instanceof ObjectField) {
                node = node.getChild(fieldName);
            } else if (node instanceof ArrayField) {
                node = ((ArrayField) node).getElement(fieldName);
            } else {
                node = null;
            }
            if (node == null) {
                return null;
            }
        }
        return node;
    }

    /**
     * Traverses fields by names to find matching field given path in dot format.
     *
     * @param fieldPath path as name1.name2[.nameN] in dot format
     * @return the field specified by path or null if not found
     */
    public DocumentField resolve(String fieldPath) {
        if (fieldPath == null) {
            return null;
        }
        // The path is split on literal dots, so a field name that contains a dot cannot be
        // addressed here.
        return resolvePath(Arrays.asList(fieldPath.split("\\.")));
    }

    /**
     * Traverses fields by names to find matching field given fieldPath and return its value.
     *
     * @param fieldPath path as name1.name2[.nameN] in dot format
     * @return the field specified by path or null if not found
     */
    public Object resolveValue(String fieldPath) {
        if (fieldPath == null) {
            return null;
        }
        DocumentField field = resolvePath(Arrays.asList(fieldPath.split("\\.")));
        return field == null ? null : field.getValue();
    }

    /**
     * Returns null unless this node's match mode is one of ONE_SIDE_ONLY. Otherwise climbs while
     * the parent has the same mode and returns the highest such node.
     */
    public DocumentField findSideChainTop() {
        if (bNM == null || !DiffType.ONE_SIDE_ONLY.contains(bNM)) {
            return null;
        }
        DocumentField top = this;
        while (top.bNJ != null && bNM.equals(top.bNJ.bNM)) {
            top = top.bNJ;
        }
        return top;
    }

    /**
     * Patterns are compared by flags and source text, and byte arrays by content, since their
     * equals is identity-based. All other values use Objects.equals.
     */
    public boolean valueEquals(DocumentField other) {
        if (other == null) {
            return false;
        } else if (value instanceof Pattern) {
            if (other.value instanceof Pattern) {
                Pattern s = (Pattern) value;
                Pattern o = (Pattern) other.value;
                return s.flags() == o.flags() && s.pattern().equals(o.pattern());
            }
            return false;
        } else if (value instanceof byte[]) {
            if (other.value instanceof byte[]) {
                return Arrays.equals((byte[]) value, (byte[]) other.value);
            }
            return false;
        } else {
            return Objects.equals(value, other.value);
        }
    }

    /**
     * Does this field-value contain anything?
     *
     * @return true if null, empty string, array or collection.
     */
    public boolean isEmpty() {
        if (value == null) {
            return true;
        } else if (value instanceof String) {
            return ((String) value).isEmpty();
        } else if (value instanceof Object[]) {
            return ((Object[]) value).length == 0;
        } else if (value instanceof java.util.Collection) {
            return ((java.util.Collection) value).isEmpty();
        }
        return false;
    }

    /**
     * Does this field-value contain anything?
     *
     * @return the opposite of isEmpty()
     */
    public final boolean hasValue() {
        return !isEmpty();
    }

    /** The field type of a BSON value (see DocumentConverter.typeOf). */
    public static FieldType typeOf(Object value) {
        return t3.utils.codec.DocumentConverter.typeOf(value);
    }

    /** The dot path of this field within its document, e.g. "a.b.0". */
    public String getPath() {
        return getFullPath();
    }

    /** The path of the parent field, "" for a top-level field. */
    public String getParentPath() {
        return bNJ == null || bNJ instanceof Document2 ? "" : bNJ.getFullPath();
    }

    /** The names along the path from the top-level field down to this one. */
    public List getPathParts() {
        return getPathNames();
    }

    public FieldType getType() {
        return type;
    }

    public FieldType getValueType() {
        return type;
    }

    public void setType(FieldType type) {
        this.type = type;
    }

    public String getFieldName() {
        return name;
    }

    public String getDisplayName() {
        return name;
    }

    public void rename(String newName) {
        this.name = newName;
    }

    public DocumentField getParentField() {
        return bNJ;
    }

    public Document2 getRootDocument() {
        return bNI;
    }

    public void setDocument(Document2 document) {
        setDocumentInTree(document);
    }

    /** The document's _id field, or null when this field belongs to no document or it has none. */
    public DocumentField findIdField() {
        return bNI == null ? null : bNI.getIdField();
    }

    /** The value to store for this field, as the encoder gives it. */
    public Object toValue(t3.utils.mongo.ValueEncoder encoder) {
        return encoder.encodeField(this);
    }

    /** The stored value of this field's document _id, as the encoder gives it. */
    public Object encodeDocumentId(t3.utils.mongo.ValueEncoder encoder) {
        return encoder.encodeField(findIdField());
    }

    /** The index of this field in its array, or null when its parent is no array. */
    public Integer getArrayIndex() {
        if (!(bNJ instanceof ArrayField)) {
            return null;
        }
        int index = ((ArrayField) bNJ).getItems().indexOf(this);
        return index < 0 ? null : index;
    }

    public boolean isArrayIndex() {
        return bNJ instanceof ArrayField;
    }

    /** True for a field directly under the document root. */
    public boolean isRootLevel() {
        return bNJ instanceof Document2;
    }

    /** True for a field inside an embedded object or array. */
    public boolean isNested() {
        return bNJ != null && !(bNJ instanceof Document2);
    }

    /** True for a field that belongs to no stored document (built for display only). */
    public boolean isComputed() {
        return bNI == null && !(this instanceof Document2);
    }

    /** True for operator and reference keys, whose names start with '$'. */
    public boolean isSpecial() {
        return name != null && name.startsWith("$");
    }

    public boolean isVisible() {
        return !bNK;
    }

    /** True for a boolean true, a non-zero number or an embedded document (a profile entry's execStats). */
    public boolean isTrue() {
        if (value instanceof Boolean) {
            return (Boolean) value;
        }
        return value instanceof Number ? ((Number) value).doubleValue() != 0 : this instanceof ObjectField;
    }

    /** True when this field lies below the other, so the other covers it. */
    public boolean covers(DocumentField other) {
        return other != this && hasAncestor(other);
    }

    public boolean hasChildren() {
        return childCount() > 0;
    }

    public int getFieldCount() {
        return childCount();
    }

    public int size() {
        return childCount();
    }

    /** The child fields; none for a leaf. */
    public List<DocumentField> getFields() {
        return getChildren();
    }

    public DocumentField getField(String fieldName) {
        return getChild(fieldName);
    }

    /** This field as a document (fields copied into a new Document2 when it is none). */
    public Document2 asDocument() {
        if (this instanceof Document2) {
            return (Document2) this;
        }
        Document2 document = new Document2();
        for (Object child : getChildren()) {
            document.addField(((DocumentField) child).copy());
        }
        return document;
    }

    /** Stores an int value (index, version, width ...) as a NUMBER_INT field. */
    public void setIntValue(int intValue) {
        this.type = FieldType.NUMBER_INT;
        this.value = intValue;
    }

    public void setIndex(int index) {
        setIntValue(index);
    }

    public void setVersion(int version) {
        setIntValue(version);
    }

    public DiffType getDiffType() {
        return getMatchMode();
    }

    public void markDiffType(DiffType diffType) {
        setMatchMode(diffType);
    }

    /** Marks this field and everything below it as present on one side only. */
    public void setOnlyType(DiffType diffType) {
        setMatchMode(diffType);
        for (Object child : getChildren()) {
            ((DocumentField) child).setOnlyType(diffType);
        }
    }

    /** Links this field to the field it was compared with. */
    public void setCounterpart(DocumentField counterpart) {
        this.counterpart = counterpart;
    }

    public DocumentField getCounterpart() {
        return counterpart;
    }

    /** The field this one was compared with (see setCounterpart). */
    public DocumentField getNestedFields() {
        return counterpart;
    }

    /** A copy of this field and everything below it, without parent or document. */
    public DocumentField copy() {
        DocumentField copy = copyShallow();
        copy.bNM = bNM;
        return copy;
    }

    public DocumentField deepCopy() {
        return copy();
    }

    @Override
    public String toString() {
        return value == null ? "null" : value.toString();
    }

    public List<DocumentField> getChildren() {
        return Lists.newArrayList();
    }

    /**
     * Get all nodes in subtree of which this is root including this.
     *
     * @return list of all nodes
     */
    public List getDescendants() {
        return Lists.newArrayList(new FieldTreeTraverser(this).preOrderTraversal(this));
    }

    /**
     * Get all leaf nodes, depth-first and left to right.
     */
    public List getLeaves() {
        // Recursive, so the depth is bounded by the call stack.
        List leaves = new ArrayList();
        if (!isLeaf()) {
            for (Object child : getChildren()) {
                leaves.addAll(((DocumentField) child).getLeaves());
            }
        } else {
            leaves.add(this);
        }
        return leaves;
    }

    public boolean isDocumentRoot() {
        return getDocument() == this;
    }

    /**
     * Determine if this node represents a leaf field -- one that does not contain other fields like document, array or object
     */
    public boolean isLeaf() {
        return !getFieldType().equals(FieldType.DOCUMENT) && !getFieldType().equals(FieldType.ARRAY) && !getFieldType().equals(FieldType.OBJECT);
    }

    private String renderText(boolean caseSensitive) {
        String text = new FieldTextRenderer().render(this);
        if (!caseSensitive) {
            text = text.toLowerCase();
        }
        return text;
    }

    /**
     * Run a text matcher on the rendered text of this field.
     */
    public Object matchText(String patternString, boolean caseSensitive, TextMatcher matcher) {
        // When matching is case-insensitive, both the pattern and the rendered text are lowercased
        // before the matcher runs.
        String prefilter = patternString;
        if (!caseSensitive) {
            prefilter = prefilter.toLowerCase(Locale.ROOT);
        }
        return matcher.apply(prefilter, renderText(caseSensitive));
    }

    /**
     * Performs a substring case-sensitive or in-sensitivle match and returns true for match.
     */
    public boolean containsText(String patternString, boolean caseSensitive) {
        // Any failure in rendering or matching is reported as no match.
        try {
            return (Boolean) matchText(patternString, caseSensitive, (pf, t) -> t.contains(pf));
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * @return matches of the pattern found by TextUtils.findMatches in the rendered text, or an empty list.
     */
    public List findMatchingValues(String pattern, boolean caseSensitive) {
        final List matches = new ArrayList();
        // A blank pattern returns an empty list without rendering the field.
        if (StringUtils.isBlank(pattern)) {
            return matches;
        }
        try {
            return (List) matchText(pattern, caseSensitive, (pf, t) -> TextUtils.findMatches(t, pf));
        } catch (Exception e) {
            return matches;
        }
    }

    /**
     * Find all instance of match for regex pattern.
     *
     * @param pattern      regex
     * @param caseSensitive
     * @return list of start and end positions of the matches
     */
    public List findMatchRanges(String pattern, boolean caseSensitive) {
        List matchRanges = new ArrayList();
        if (StringUtils.isBlank(pattern)) {
            return matchRanges;
        }
        // Compilation happens outside the try, so an invalid regex throws PatternSyntaxException
        // to the caller. Only rendering and matching failures are swallowed.
        Pattern regex;
        if (caseSensitive) {
            var options = Pattern.UNICODE_CHARACTER_CLASS;
            regex = Pattern.compile(pattern, options);
        } else {
            var options = Pattern.CASE_INSENSITIVE | Pattern.UNICODE_CHARACTER_CLASS;
            regex = Pattern.compile(pattern, options);
        }

        var renderer = new FieldTextRenderer();

        try {
            Matcher m = regex.matcher(renderer.render(this));
            while (m.find()) {
                // Each pair holds the inclusive start and exclusive end of a match in the rendered
                // text.
                matchRanges.add(new Pair(m.start(), m.end()));
            }
        } catch (Exception e) {
            return matchRanges;
        }

        return matchRanges;
    }

    /**
     * Returns shallow copy of this, e.g. clone without any children or parent
     */
    public DocumentField copyShallow() {
        // Copies only name, type and value. Attributes, flags, document and match mode keep their
        // defaults.
        DocumentField copy = new DocumentField(name, type);
        copy.value = this.value;
        return copy;
    }

    /**
     * Each declared field is registered under three alias element names for XStream.
     */
    public static void registerConverters(XStream xStream) {
        final Class BSON_T_UCONV = DocumentField.class;
        xStream.aliasType("t3.utils.document.h", BSON_T_UCONV);
        // Fields are looked up by name via reflection, so renaming one raises
        // NoSuchFieldException. That is logged and the remaining aliases are skipped.
        try {
            xStream.aliasField("bgh", BSON_T_UCONV, BSON_T_UCONV.getDeclaredField("bNG").getName());
            xStream.aliasField("bgi", BSON_T_UCONV, BSON_T_UCONV.getDeclaredField("bNH").getName());
            xStream.aliasField("bgj", BSON_T_UCONV, BSON_T_UCONV.getDeclaredField("bNI").getName());
            xStream.aliasField("bgk", BSON_T_UCONV, BSON_T_UCONV.getDeclaredField("bNJ").getName());
            xStream.aliasField("bgl", BSON_T_UCONV, BSON_T_UCONV.getDeclaredField("bNK").getName());
            xStream.aliasField("wB", BSON_T_UCONV, BSON_T_UCONV.getDeclaredField("JY").getName());
            xStream.aliasField("bgm", BSON_T_UCONV, BSON_T_UCONV.getDeclaredField("bfK").getName());
            xStream.aliasField("bgn", BSON_T_UCONV, BSON_T_UCONV.getDeclaredField("bNL").getName());
            xStream.aliasField("bgo", BSON_T_UCONV, BSON_T_UCONV.getDeclaredField("bNM").getName());
            xStream.aliasField("bgp", BSON_T_UCONV, BSON_T_UCONV.getDeclaredField("bNN").getName());
            xStream.aliasField("bgq", BSON_T_UCONV, BSON_T_UCONV.getDeclaredField("bNO").getName());
            xStream.aliasField("bgr", BSON_T_UCONV, BSON_T_UCONV.getDeclaredField("bNP").getName());
            xStream.aliasField("bhj", BSON_T_UCONV, BSON_T_UCONV.getDeclaredField("bNG").getName());
            xStream.aliasField("bhk", BSON_T_UCONV, BSON_T_UCONV.getDeclaredField("bNH").getName());
            xStream.aliasField("bhl", BSON_T_UCONV, BSON_T_UCONV.getDeclaredField("bNI").getName());
            xStream.aliasField("bhm", BSON_T_UCONV, BSON_T_UCONV.getDeclaredField("bNJ").getName());
            xStream.aliasField("bhn", BSON_T_UCONV, BSON_T_UCONV.getDeclaredField("bNK").getName());
            xStream.aliasField("wQ", BSON_T_UCONV, BSON_T_UCONV.getDeclaredField("JY").getName());
            xStream.aliasField("bho", BSON_T_UCONV, BSON_T_UCONV.getDeclaredField("bfK").getName());
            xStream.aliasField("bhp", BSON_T_UCONV, BSON_T_UCONV.getDeclaredField("bNL").getName());
            xStream.aliasField("bhq", BSON_T_UCONV, BSON_T_UCONV.getDeclaredField("bNM").getName());
            xStream.aliasField("bhr", BSON_T_UCONV, BSON_T_UCONV.getDeclaredField("bNN").getName());
            xStream.aliasField("bhs", BSON_T_UCONV, BSON_T_UCONV.getDeclaredField("bNO").getName());
            xStream.aliasField("bht", BSON_T_UCONV, BSON_T_UCONV.getDeclaredField("bNP").getName());
            xStream.aliasField("bhL", BSON_T_UCONV, BSON_T_UCONV.getDeclaredField("bNG").getName());
            xStream.aliasField("bhM", BSON_T_UCONV, BSON_T_UCONV.getDeclaredField("bNH").getName());
            xStream.aliasField("bhN", BSON_T_UCONV, BSON_T_UCONV.getDeclaredField("bNI").getName());
            xStream.aliasField("bhO", BSON_T_UCONV, BSON_T_UCONV.getDeclaredField("bNJ").getName());
            xStream.aliasField("bhP", BSON_T_UCONV, BSON_T_UCONV.getDeclaredField("bNK").getName());
            xStream.aliasField("wR", BSON_T_UCONV, BSON_T_UCONV.getDeclaredField("JY").getName());
            xStream.aliasField("bhQ", BSON_T_UCONV, BSON_T_UCONV.getDeclaredField("bfK").getName());
            xStream.aliasField("bhR", BSON_T_UCONV, BSON_T_UCONV.getDeclaredField("bNL").getName());
            xStream.aliasField("bhS", BSON_T_UCONV, BSON_T_UCONV.getDeclaredField("bNM").getName());
            xStream.aliasField("bhT", BSON_T_UCONV, BSON_T_UCONV.getDeclaredField("bNN").getName());
            xStream.aliasField("bhU", BSON_T_UCONV, BSON_T_UCONV.getDeclaredField("bNO").getName());
            xStream.aliasField("bhV", BSON_T_UCONV, BSON_T_UCONV.getDeclaredField("bNP").getName());
        } catch (NoSuchFieldException ex) {
            Logger.error(ex, "Field not found");
        }
    }
}
