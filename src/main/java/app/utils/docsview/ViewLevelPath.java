/*
 * Represents a dotted field path as a chain of nodes, each linked to its parent and to a root that
 * carries the field type of the whole hierarchy. Every factory method goes through interned, which
 * looks up an equal path in a weight-bounded, time-expiring Guava cache, so equal paths built
 * close together usually share one object. Equality and hashing cover names, per-level types and
 * the root type, while sameNames compares names only. Each node lazily caches its string forms and
 * its type-free variant, and XML round trips go through XStream.
 */
package app.utils.docsview;

import com.google.common.base.Preconditions;
import com.google.common.cache.Cache;
import com.google.common.cache.CacheBuilder;
import com.google.common.cache.Weigher;
import com.thoughtworks.xstream.XStream;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.TimeUnit;

import app.utils.XStreamFactory;
import app.utils.document.FieldType;

/**
 * Path of document view levels - sequence of nested elements from the document root.
 *  For example, "f1.f2.f3" would be represented by sequence of 3 levels - f1 field, then f2 field, then f3 field.
 */

public class ViewLevelPath {
    /**
     * Cache keyed and valued by the same path; entries leave it when the total weight is exceeded
     * or ten minutes after writing, so two equal paths can still be distinct objects and
     * comparisons must use equals.
     */
    static private final Cache<ViewLevelPath, ViewLevelPath> cache = CacheBuilder.newBuilder()
            .maximumWeight(64_000_000)
            .weigher((Weigher<ViewLevelPath, ViewLevelPath>)ViewLevelPath::weight)
            .expireAfterWrite(10, TimeUnit.MINUTES)
            .build();

    /**
     * Per-thread probe reused for cache lookups so a hit allocates nothing; each call to interned
     * on that thread overwrites it.
     */
    static private final ThreadLocal<ViewLevelPath> scratch = new ThreadLocal<>();

    /**
     * Number of non-root levels: 0 for a root, parent.size + 1 otherwise.
     */
    private int      size;
    private ViewLevelPath    root;
    private String   name; // Null for the root.
    private FieldType type; // Required for the root; may be null for other elements.
    private ViewLevelPath    parent;
    /**
     * Fixed at construction from the parent's hash, the name and the type, so it folds in the
     * whole chain down to the root type.
     */
    private int      hash;
    /**
     * Created on first use; maps a prefix path to the string pathRelativeTo returned for it.
     */
    private Map      stringCache;
    private String   cachedString;
    private ViewLevelPath withoutTypes;

    /**
     * Must stay below cache and scratch, since static fields initialise in text order and interned
     * needs both; ID and DOCUMENT_ID then hang from this UNKNOWN root with no per-level type.
     */
    public static final ViewLevelPath ROOT = interned(null, null, FieldType.UNKNOWN);
    public static final ViewLevelPath ID   = ofName("_id",              null);

    public static final ViewLevelPath DOCUMENT_ID = ofName("{Document id}", null);

    /**
     * Instances are created only inside interned, both for the probe and for cache entries.
     */
    private ViewLevelPath(ViewLevelPath parent, String name, FieldType type) {
        initFields(parent, name, type);
    }

    /**
     * A root needs a type and no name and points root at itself; a child needs a name, inherits
     * the parent's root and adds one to its size.
     */
    private void initFields(ViewLevelPath parent, String name, FieldType type) {
        if (parent != null) {
            Preconditions.checkNotNull(name);
            this.size = parent.size+1;
            this.root = parent.root;
            this.hash = Objects.hash(parent.hash, name, type);
        } else {
            Preconditions.checkNotNull(type);
            if (name != null) {
                throw new IllegalArgumentException("Element name can not be specified for the root element.");
            }
            this.root = this;
            this.size = 0;
            this.hash = Objects.hash(type);
        }
        this.name   = name;
        this.type   = type;
        this.parent = parent;
    }

    private static ViewLevelPath interned(ViewLevelPath parent, String name, FieldType type) {
        // A per-thread probe instance is reused for the cache lookup; a new path is only allocated on a miss.
        ViewLevelPath probe = scratch.get();
        if (probe == null) {
            probe = new ViewLevelPath(parent, name, type);
            scratch.set(probe);
        } else {
            probe.initFields(parent, name, type);
        }

        // The probe compares equal to any cached path with the same chain of names and types, so
        // the lookup finds it by value.
        ViewLevelPath existing = cache.getIfPresent(probe);

        if (existing != null) {
            return existing;
        }

        // A fresh instance is cached instead of the probe, because the probe will be rewritten by
        // the next lookup on this thread.
        ViewLevelPath created = new ViewLevelPath(parent, name, type);
        cache.put(created, created);
        return created;
    }

    public static ViewLevelPath ofType(FieldType type) {
        return interned(null, null, type);
    }
    public static ViewLevelPath rootPath() {
        return ROOT;
    }
    /**
     * The child has no type of its own, so effectiveType falls back to the root type.
     */
    public static ViewLevelPath child(ViewLevelPath parent, String name) {
        return childOfType(parent, name, null);
    }
    public static ViewLevelPath childOfType(ViewLevelPath parent, String name, FieldType type) {
        return interned(parent, name, type);
    }
    public static ViewLevelPath parentOf(ViewLevelPath path) {
        return path.parent;
    }

    /** Returns the levels of the path starting from the given level.
     * @param levelNo The level no starting from which the suffix should be given
     * @return path containing the levels from levelNo on, or the path itself if levelNo<0
     */
    public static ViewLevelPath suffixFrom(ViewLevelPath path, int levelNo) {
        // levelNo counts non-root levels from 0; e.g. for a.b.c with levelNo 1 the loop re-interns
        // b and c under ROOT, giving b.c. The result always hangs from the UNKNOWN root, and a
        // levelNo at or past size gives ROOT itself.
        if (levelNo<0) {
            return path;
        }

        List<ViewLevel> elements = path.getElements();
        ViewLevelPath curPath = rootPath();

        for (int i = levelNo; i < elements.size(); i++) {
            curPath = interned(curPath, elements.get(i).name, elements.get(i).type);
        }

        return curPath;
    }

    @Override
    public String toString() {
        // A root prints as {}; e.g. a.b prints as {a.b}.
        return "{" + pathRelativeTo(null) + '}';
    }

    /**
     * Joins names with dots but drops a level whose name equals the prefix's name at the same
     * index, compared position by position; e.g. a.b.c relative to a.x gives "b.c". Results are
     * cached per prefix, and the null prefix is cached in cachedString.
     */
    public String pathRelativeTo(ViewLevelPath fullPrefix) {
        if (fullPrefix==null) {
            if (cachedString!=null) {
                return cachedString;
            }
        } else {
            if (stringCache==null) {
                stringCache = new ConcurrentHashMap<>();
            }

            String string = (String)stringCache.get(fullPrefix);

            if (string!=null) {
                return string;
            }
        }

        StringBuilder result = new StringBuilder();

        List<ViewLevel> elements = getElements();
        List<ViewLevel> prefixElements = fullPrefix!=null ? fullPrefix.getElements() : null;

        for (int i = 0; i < elements.size(); i++) {
            if ( (prefixElements == null) || (prefixElements.size()<=i) || (!Objects.equals(elements.get(i).name, prefixElements.get(i).name))) {
                result.append(elements.get(i).name);
                if (i<elements.size()-1) {
                    result.append('.');
                }
            }
        }

        String string = result.toString();

        if (fullPrefix==null) {
            cachedString = string;
            return string;
        }

        stringCache.put(fullPrefix, string);
        return string;
    }

    public boolean hasParent() {
        return parent != null;
    }

    public FieldType getRootType()      {
        return root.type;
    }

    /**
    Returns the element's type, or the root type when the element has none.
     */
    public  FieldType effectiveType() {
        return type==null ? getRootType() : type;
    }

    /**
    Returns the element name, or an empty string for the root.
     */
    public  String   getName  ()     {
        return name==null ? "" : name;
    }

    public  ViewLevelPath    getParent()   {
        return hasParent() ? parentOf(this) : null;
    }
    public int size() {
        return size;
    }

    /**
     * Builds a one-level path under ROOT; the given name becomes a single level, dots included.
     */
    public static ViewLevelPath ofName(String idName, FieldType effectiveType) {
        return childOfType(rootPath(), idName, effectiveType);
    }

    /**
     * Replaces only this level's type; on a root it returns the root of the given type's
     * hierarchy.
     */
    public ViewLevelPath withType(FieldType effectiveType) {
        if (hasParent()) {
            return childOfType(getParent(), getName(), effectiveType);
        } else {
            return ofType(effectiveType);
        }
    }

    /**
     * @param tail2 The other path to concatenate
     * @return concatenated path
     */
    public static ViewLevelPath concat(ViewLevelPath tail1, ViewLevelPath tail2) {
        // Re-interns each level of tail2 under tail1, keeping names and per-level types; tail2's
        // root type is not carried over, so the result stays in tail1's hierarchy.
        ViewLevelPath result = tail1;

        for (ViewLevel e : tail2.getElements()) {
            result = interned(result, e.name, e.type);
        }

        return result;
    }

    /**
     * Only a root is empty.
     */
    public boolean isEmpty() {
        return !hasParent();
    }

    /**
     * Rebuilds every level with a null type under ROOT, so the result also takes the UNKNOWN root
     * type; the result is stored on this node after the first call.
     */
    public ViewLevelPath withoutTypes() {
        if (withoutTypes!=null) {
            return withoutTypes;
        }

        ViewLevelPath curPath = rootPath();

        for (ViewLevel e : getElements()) {
            curPath = interned(curPath, e.name, null);
        }

        withoutTypes = curPath;
        return curPath;
    }

    public static void registerConverters(XStream xs) {
        xs.registerConverter(new ViewLevelPathConverter());
        xs.aliasType("ViewLevelPath", ViewLevelPath.class);
    }

    /**
     * elementAt counts steps up from this node and i maps to size-1-i steps, so on a.b.c index 0
     * gives a, 1 gives b and 2 gives c. Indexes past the end clamp to c, negative ones to a, and a
     * root returns its own null-named level.
     */
    public ViewLevel elementFromEnd(int i) {
        return elementAt(Math.max(0,Math.min(size() - 1, size() - i - 1)));
    }

    private ViewLevel elementAt(int level) {
        if (level==0) {
            return new ViewLevel(name, type);
        } else {
            return parent.elementAt(level-1);
        }
    }

    /**
     * Lists the non-root levels root-first as new ViewLevel objects, so a root yields an empty
     * list.
     */
    public List<ViewLevel> getElements() {
        List<ViewLevel> result = new ArrayList<>();

        ViewLevelPath cur = this;
        while (cur.parent != null) {
            result.add(new ViewLevel(cur.name, cur.type));
            cur = cur.parent;
        }

        Collections.reverse(result);

        return result;
    }

    /**
     * Like equals, but ignores per-level types and the root type, walking both chains upward once
     * the sizes match.
     */
    public boolean sameNames(ViewLevelPath other) {
        if (this == other)
            return true;
        if ( other == null || getClass() != other.getClass())
            return false;

        if (size != other.size)
            return false;

        ViewLevelPath thisAnc  = this;
        ViewLevelPath otherAnc = other;

        while (thisAnc.parent != null) {
            if (!Objects.equals(thisAnc.name, otherAnc.name))                           return false;
            thisAnc  = thisAnc.parent;
            otherAnc = otherAnc.parent;
        }

        return true;
    }

    @Override
    public boolean equals(Object other) {
        if (this == other)
            return true;
        if ( other == null || getClass() != other.getClass())
            return false;

        ViewLevelPath o = (ViewLevelPath) other;
        // A hash mismatch rules out equality before any chain is walked.
        if (hash != o.hash)
            return false;

        // Roots of different types never match, even when every name agrees.
        if (root.type != o.root.type)       // Distinct roots - distinct hierarchies.
            return false;

        if (size != o.size)
            return false;

        ViewLevelPath thisAnc = this, otherAnc = o;

        while (thisAnc.parent != null) {
            if (!Objects.equals(thisAnc.name, otherAnc.name) || !Objects.equals(thisAnc.type, otherAnc.type))                           return false;
            thisAnc  = thisAnc.parent;
            otherAnc = otherAnc.parent;
        }

        return true;
    }
    @Override
    public int hashCode() {
        return hash;
    }

    /**
     * Weight per entry, e.g. 23 for a level named "_id"; the 64,000,000 limit bounds the sum of
     * these values across cached paths.
     */
    private static int weight(ViewLevelPath key, ViewLevelPath value) {
        return 20 + (key.name == null ? 0 : key.name.length());
    }
    public static ViewLevelPath idPath() {
        return ID;
    }

    /**
     * Strips trailing levels from this path until it is as long as sample, then compares name and
     * type level by level up to the roots, without comparing root types; e.g. a.b.c matches sample
     * a.b but not b.c.
     */
    public boolean endsWith(ViewLevelPath sample) {
        if (sample.size()>size()) {
            return false;
        }

        if (sample.size()<size()) {
            return parent.endsWith(sample);
        }

        // Sizes are the same.
        if (isEmpty()) {
            return true;
        }

        return Objects.equals(name, sample.name) && Objects.equals(type, sample.type)
                && parent.endsWith(sample.parent);
    }

    public static ViewLevelPath documentIdPath() {
        return DOCUMENT_ID;
    }

    public static ViewLevelPath fromXml(String xml) {
        XStream xStream = XStreamFactory.getXStream();
        // The result is cast, so XML that decodes to another type fails with ClassCastException.
        return (ViewLevelPath)xStream.fromXML(xml);
    }

    public String toXml() {
        XStream xStream = XStreamFactory.getXStream();
        return xStream.toXML(this);
    }
}
