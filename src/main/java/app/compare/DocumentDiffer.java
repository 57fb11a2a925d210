/*
 * Compares two trees of document fields, walking nested objects by field name and arrays by
 * position. Each compared pair is tagged in place with DiffType marks and linked to its
 * counterpart. compare and compareWith return whether anything differs; filters can exclude paths
 * or fields. diff walks the same trees through compareFields, so it leaves the same marks, and it
 * returns a flat list of DiffEntry values. One list item is made for each one-sided field, and one
 * for each differing leaf pair.
 */
package app.compare;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Objects;
import java.util.Optional;
import java.util.regex.Pattern;

import org.bson.Document;

import app.comparison.ComparisonConfig;
import app.comparison.FieldFilterList;
import t3.utils.y.bson.DocumentComparer;
import app.utils.document.ArrayField;
import app.utils.document.Document2;
import app.utils.document.DiffType;
import app.utils.document.DocumentField;
import app.utils.document.FieldType;
import app.utils.document.ObjectField;

public class DocumentDiffer {

    /**
     * Passed to DocumentComparer.compare for leaf values that are not Objects.equals; it is null
     * when one of the boolean-only constructors is used.
     */
    private final ComparisonConfig options;
    /**
     * When true, same-named leaves whose FieldType differs count as differing before their values
     * are looked at.
     */
    private final boolean strictTypes;

    public DocumentDiffer(ComparisonConfig options) {
        this(options, false);
    }

    public DocumentDiffer(boolean strictTypes) {
        this(null, strictTypes);
    }

    public DocumentDiffer(ComparisonConfig options, boolean strictTypes) {
        this.options = options;
        this.strictTypes = strictTypes;
    }

    public DocumentDiffer() {
        this(false);
    }

    /**
     * Uses a new FieldFilterList rather than taking filters from the caller.
     */
    public boolean compare(Document2 source, Document2 target) {
        return compareWith(source, target, new FieldFilterList());
    }

    public boolean compareWith(Document2 source, Document2 target, FieldFilterList filterz) {
        return compareFields(source, target, filterz);
    }

    /**
     * A null filter list excludes nothing; otherwise the field is matched by its full path, not by
     * its name alone.
     */
    private boolean isExcluded(DocumentField sourceField, FieldFilterList filterz) {
        if (filterz == null) return false;
        return (filterz.matchesPath(sourceField.getPath()));
    }

    /**
     * The branches are tried in order: both objects, both arrays, both byte arrays, both Patterns,
     * then same-named leaves. A mixed pair, such as an object against a string, reaches only the
     * last branch, and only when the names match. Each branch that finds a difference marks the
     * source side and the target side.
     */
    private boolean compareFields(DocumentField source, DocumentField target, FieldFilterList filterz) {
        boolean differing = false;
        // An excluded field is neither compared nor marked, but it still gets its counterpart link
        // and reports no difference.
        if (!isExcluded(source, filterz)) {
            if (source instanceof ObjectField && target instanceof ObjectField) {
                differing = compareDocuments((ObjectField) source, (ObjectField) target, filterz);
                if (differing) {
                    source.markDiffType(DiffType.DIFFERING_SOURCE_SIDE);
                    target.markDiffType(DiffType.DIFFERING_TARGET_SIDE);
                }
            } else if (source instanceof ArrayField && target instanceof ArrayField) {
                differing = compareArrays((ArrayField) source, (ArrayField) target, filterz);
                if (differing) {
                    source.markDiffType(DiffType.DIFFERING_SOURCE_SIDE);
                    target.markDiffType(DiffType.DIFFERING_TARGET_SIDE);
                }
            } else if (source.getValue() instanceof byte[] && target.getValue() instanceof byte[]) {
                // check byte[]
                differing = bytesDiffer((byte[]) source.getValue(), (byte[]) target.getValue());
                if (differing) {
                    source.markDiffType(DiffType.DIFFERING_SOURCE_SIDE);
                    target.markDiffType(DiffType.DIFFERING_TARGET_SIDE);
                }
            } else if (source.getValue() instanceof Pattern && target.getValue() instanceof Pattern) {
                // check Pattern
                differing = patternsDiffer((Pattern) source.getValue(), (Pattern) target.getValue());
                if (differing) {
                    source.markDiffType(DiffType.DIFFERING_SOURCE_SIDE);
                    target.markDiffType(DiffType.DIFFERING_TARGET_SIDE);
                }
            } else if (Objects.equals(source.getName(), target.getName())) {
                // same name: compare types (if strict) and values
                FieldType targetType = target.getFieldType();
                FieldType sourceType = source.getFieldType();
                // With strict types, an int 1 against a long 1 differs here, even though the value
                // check might call them equal.
                if (strictTypes && !sourceType.equals(targetType)) {
                    source.markDiffType(DiffType.DIFFERING_SOURCE_SIDE);
                    target.markDiffType(DiffType.DIFFERING_TARGET_SIDE);
                    differing = true;
                } else {
                    // Equal values skip the comparer. Otherwise each value is wrapped in a one-key
                    // Document, and DocumentComparer's result is negated because it reports
                    // equality.
                    if (!Objects.equals(source.getValue(), target.getValue())) {
                        differing = !DocumentComparer.compare(new Document(source.getName(), source.getValue()),
                                new Document(target.getName(), target.getValue()), options);
                        if (differing) {
                            source.markDiffType(DiffType.DIFFERING_SOURCE_SIDE);
                            target.markDiffType(DiffType.DIFFERING_TARGET_SIDE);
                        }
                    }
                }
            }
        }
        // Links are set for every visited pair, including equal and excluded ones, so each side
        // can find the other afterwards.
        source.setCounterpart(target);
        target.setCounterpart(source);
        return differing;
    }

    /**
     * The first pass pairs fields by name and recurses into each pair. The second pass only flags
     * target fields that have no source match. For example, source {a:1,b:2} against target
     * {a:1,c:3} marks b as source-only and c as target-only, and returns true. Filtered fields are
     * skipped in both passes.
     */
    private boolean compareDocuments(ObjectField source, ObjectField target, FieldFilterList filterz) {
        boolean differing = false;
        for (DocumentField sourceField : source.getFields()) {
            if (filterz.matchesField(sourceField)) continue;
            final DocumentField targetField = target.getField(sourceField.getName());
            if (targetField == null) {
                sourceField.setOnlyType(DiffType.SOURCE_ONLY_SOURCE_SIDE);
                differing = true;
            } else {
                if (compareFields(sourceField, targetField, filterz)) differing = true;
            }
        }
        for (DocumentField targetField : target.getFields()) {
            if (filterz.matchesField(targetField)) continue;
            final DocumentField maybeSourceField = source.getField(targetField.getName());
            if (maybeSourceField == null) {
                targetField.setOnlyType(DiffType.TARGET_ONLY_TARGET_SIDE);
                differing = true;
            }
        }
        return differing;
    }

    private boolean compareArrays(ArrayField source, ArrayField target, FieldFilterList filterz) {
        boolean differing = false;
        // A length mismatch alone makes the arrays differ, even when all of the extra elements are
        // filtered.
        if (source.size() != target.size()) differing = true;
        // Trailing source elements past the target's length are source-only: a source of size 5
        // against a target of size 3 marks indices 3 and 4.
        for (int i = target.size(); i < source.size(); i++) {
            final DocumentField sourceField = source.get(i);
            if (!filterz.matchesField(sourceField)) {
                sourceField.setOnlyType(DiffType.SOURCE_ONLY_SOURCE_SIDE);

            }
        }
        for (int i = source.size(); i < target.size(); i++) {
            final DocumentField targetField = target.get(i);
            if (!filterz.matchesField(targetField)) {
                targetField.setOnlyType(DiffType.TARGET_ONLY_TARGET_SIDE);
            }
        }
        // Only the common prefix is compared by position, and an element is compared only when
        // neither side at that index is filtered.
        for (int i = 0; i < Math.min(source.size(), target.size()); i++) {
            final DocumentField sourceField = source.get(i);
            if (!filterz.matchesField(sourceField)) {
                final DocumentField targetField = target.get(i);
                if (!filterz.matchesField(targetField)) {
                    if (compareFields(sourceField, targetField, filterz))
                        differing = true;
                }
            }
        }
        return differing;
    }

    private boolean bytesDiffer(byte[] sourceBytes, byte[] targetBytes) {
        return !Arrays.equals(sourceBytes, targetBytes);
    }

    private static boolean patternsDiffer(Pattern sourcePattern, Pattern targetPattern) {
        // Two Patterns compiled from the same text with the same flags count as equal here, even
        // though they are distinct objects.
        return (!sourcePattern.pattern().equals(targetPattern.pattern())) || (sourcePattern.flags() != targetPattern.flags());
    }

    /**
     * Besides returning the entries, this leaves DiffType marks and counterpart links on the
     * visited fields through compareFields.
     */
    public List diff(DocumentField sourceField, DocumentField targetField) {
        List diffs = new ArrayList();
        collectDiffs(sourceField, targetField, diffs);
        return diffs;
    }

    /**
     * Recurses only into pairs that compareFields reports as differing, so equal subtrees add
     * nothing. Each difference ends at a one-sided entry or at a leaf pair entry.
     */
    private void collectDiffs(DocumentField sourceField, DocumentField targetField, List diffs) {
        if (sourceField instanceof ObjectField && targetField instanceof ObjectField) {
            ObjectField sourceDoc = (ObjectField) sourceField;
            ObjectField targetDoc = (ObjectField) targetField;
            for (DocumentField sourceEntry : sourceDoc.getFields()) {
                DocumentField targetEntry = targetDoc.getField(sourceEntry.getName());
                if (targetEntry == null) {
                    diffs.add(new DiffEntry(this, Optional.of(sourceEntry), Optional.empty()));
                } else if (compareFields(sourceEntry, targetEntry, new FieldFilterList())) {
                    collectDiffs(sourceEntry, targetEntry, diffs);
                }
            }
            // The second pass only looks for target-only names, because pairs found by name were
            // already compared and collected by the first.
            for (DocumentField targetEntry : targetDoc.getFields()) {
                DocumentField sourceEntry = sourceDoc.getField(targetEntry.getName());
                if (sourceEntry == null) {
                    diffs.add(new DiffEntry(this, Optional.empty(), Optional.of(targetEntry)));
                }
            }
        } else if (sourceField instanceof ArrayField && targetField instanceof ArrayField) {
            ArrayField sourceArr = (ArrayField) sourceField;
            ArrayField targetArr = (ArrayField) targetField;
            // Extra trailing elements on either side become one-sided entries. Unlike
            // compareArrays, no filter is checked here.
            for (int i = targetArr.size(); i < sourceArr.size(); i++) {
                DocumentField sourceEntry = sourceArr.get(i);
                diffs.add(new DiffEntry(this, Optional.of(sourceEntry), Optional.empty()));
            }
            for (int i = sourceArr.size(); i < targetArr.size(); i++) {
                DocumentField targetEntry = targetArr.get(i);
                diffs.add(new DiffEntry(this, Optional.empty(), Optional.of(targetEntry)));
            }
            for (int i = 0; i < Math.min(sourceArr.size(), targetArr.size()); i++) {
                DocumentField sourceEntry = sourceArr.get(i);
                DocumentField targetEntry = targetArr.get(i);
                if (compareFields(sourceEntry, targetEntry, new FieldFilterList())) {
                    collectDiffs(sourceEntry, targetEntry, diffs);
                }
            }
        } else {
            // Reached without an equality check when the top-level pair is not two objects or two
            // arrays. Diffing two equal scalars therefore still yields one entry. ofNullable lets
            // a null side become an empty Optional.
            diffs.add(new DiffEntry(this, Optional.ofNullable(sourceField), Optional.ofNullable(targetField)));
        }
    }
}
