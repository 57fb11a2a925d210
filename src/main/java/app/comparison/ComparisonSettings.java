package app.comparison;

import java.time.Instant;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Set;

/**
 * Holds the field selections, two values, timings, three counters and a flag for one comparison
 * run.
 */
public class ComparisonSettings {

    private final ComparisonConfig context;
    private List fieldList;
    private Set fieldSetA;
    private Set fieldSetB;
    private Collection collection;
    private long valueA;
    private long valueB;

    private Instant startTime;
    private Instant endTime;
    private long countA = 0;
    private long countB = 0;
    private long countC = 0;
    private boolean flag;
    /**
     * Starts empty, not null, so getItems works before setItems is called.
     */
    private List items = new LinkedList();

    public ComparisonSettings(ComparisonConfig context) {
        this.context = context;
    }

    public void setFieldList(List fieldList) {
        // Copied and wrapped, so later changes to the caller's list do not reach here and the
        // getter cannot modify it; a null argument throws.
        this.fieldList = Collections.unmodifiableList(new ArrayList(fieldList));
    }

    public void setFieldSetA(Set fieldSetA) {
        // LinkedHashSet keeps the caller's iteration order in the copy.
        this.fieldSetA = Collections.unmodifiableSet(new LinkedHashSet(fieldSetA));
    }

    public void setCollection(Collection collection) {
        // Kept as given, with no copy, unlike the field list and sets.
        this.collection = collection;
    }

    public Collection getCollection() {
        return collection;
    }

    public void setFieldSetB(Set fieldSetB) {
        this.fieldSetB = Collections.unmodifiableSet(new LinkedHashSet(fieldSetB));
    }

    public ComparisonConfig getContext() {
        return context;
    }

    public List getFieldList() {
        return fieldList;
    }

    public Set getFieldSetA() {
        return fieldSetA;
    }

    public Set getFieldSetB() {
        return fieldSetB;
    }

    public long getValueA() {
        return valueA;
    }

    public void setValueA(long valueA) {
        this.valueA = valueA;
    }

    public long getValueB() {
        return valueB;
    }

    public void setValueB(long valueB) {
        this.valueB = valueB;
    }

    public Instant getStartTime() {
        return startTime;
    }

    public void setStartTime(Instant startTime) {
        this.startTime = startTime;
    }

    public Instant getEndTime() {
        return endTime;
    }

    public void setEndTime(Instant endTime) {
        this.endTime = endTime;
    }

    public long getCountA() {
        return countA;
    }

    public void setCountA(long countA) {
        this.countA = countA;
    }

    public long getCountB() {
        return countB;
    }

    public void setCountB(long countB) {
        this.countB = countB;
    }

    public boolean isFlag() {
        return flag;
    }

    public void setFlag(boolean flag) {
        this.flag = flag;
    }

    public long getCountC() {
        return countC;
    }

    public void setCountC(long countC) {
        this.countC = countC;
    }

    public List getItems() {
        return items;
    }

    public void setItems(List items) {
        // Stores the caller's list itself, so outside changes show through getItems.
        this.items = items;
    }

    /*
     * The run's results under the names the results tab reads them by: the engine fills the
     * counters, sets and lists above.
     */

    public ComparisonConfig getConfig() {
        return context;
    }

    public Instant getStartedAt() {
        return startTime;
    }

    /** When the run ended, null while it runs. */
    public Instant getFinishedAt() {
        return endTime;
    }

    /** Whether the run was cancelled or failed before it compared everything. */
    public boolean isCancelled() {
        return flag;
    }

    public long getSourceDocumentCount() {
        return countA;
    }

    public long getTargetDocumentCount() {
        return countB;
    }

    /** Source documents with one target match whose compared fields are equal. */
    public long getIdenticalCount() {
        return countC;
    }

    /** Source documents skipped because they lack a match field. */
    public long getSourceMissingMatchFieldCount() {
        return valueA;
    }

    /** Target documents skipped because they lack a match field. */
    public long getTargetMissingMatchFieldCount() {
        return valueB;
    }

    /** The groups of documents whose match key is on several documents of a side. */
    public Collection getMultipleMatches() {
        return collection;
    }

    /** The names of the fields that differ, in the order first seen. */
    public List getDifferenceSummary() {
        return items;
    }
}
