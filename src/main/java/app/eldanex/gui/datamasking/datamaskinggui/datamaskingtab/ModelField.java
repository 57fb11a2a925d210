package app.eldanex.gui.datamasking.datamaskinggui.datamaskingtab;

import java.util.List;
import java.util.stream.Collectors;

/**
 * A field of a masking unit as the tab shows it: the rule the user selected (its spec) and the
 * unit's other rules on the same field path or below it.
 */
public class ModelField {

    private final DataMaskUnit unit;
    private final MaskingRule spec;

    public ModelField(DataMaskUnit unit, MaskingRule spec) {
        this.unit = unit;
        this.spec = spec;
    }

    public DataMaskUnit getUnit() {
        return unit;
    }

    /** The rule this field stands for; its name is the field path. */
    public MaskingRule getSpec() {
        return spec;
    }

    /** The unit's rules on this field's own path, in the order they run. */
    public List<MaskingRule> getMaskingRules() {
        // Exact path match: rules on paths below this field are not included.
        return unit.getRules().stream().filter(r -> path().equals(r.getFieldPath())).collect(Collectors.toList());
    }

    public boolean hasOwnMasks() {
        return !getMaskingRules().isEmpty();
    }

    /** True when rules of the unit mask fields below this one. */
    public boolean isContainer() {
        return getMaskedFieldCount() > 0;
    }

    /** True when a rule below this field goes through its elements ("$" or an index). */
    public boolean isArray() {
        // The trailing dot keeps "ab.x" from counting as below "a". For field "a", rule "a.$.b"
        // gives true and "a.b" gives false.
        String prefix = path() + ".";
        return unit.getRules().stream().map(MaskingRule::getFieldPath)
                .filter(p -> p != null && p.startsWith(prefix))
                .anyMatch(p -> isElementSegment(p.substring(prefix.length()).split("\\.")[0]));
    }

    /** True when this field's path ends at an array element ("$" or an index). */
    public boolean isArrayElement() {
        // An empty path splits into [""], which is not an element segment.
        String[] segments = path().split("\\.");
        return isElementSegment(segments[segments.length - 1]);
    }

    /** The number of distinct field paths below this one that have rules. */
    public int getMaskedFieldCount() {
        String prefix = path() + ".";
        // Two rules on "a.b" count as one field.
        return (int) unit.getRules().stream().map(MaskingRule::getFieldPath)
                .filter(p -> p != null && p.startsWith(prefix)).distinct().count();
    }

    private String path() {
        // A null path is treated as "", so the prefix becomes "." and matches only paths starting
        // with a dot.
        return spec.getFieldPath() == null ? "" : spec.getFieldPath();
    }

    private static boolean isElementSegment(String segment) {
        return "$".equals(segment) || (!segment.isEmpty() && segment.chars().allMatch(Character::isDigit));
    }

    @Override
    public boolean equals(Object o) {
        // Equality is by identity of spec and unit, not by their contents. This matches hashCode,
        // which uses the spec's identity.
        return o instanceof ModelField && ((ModelField) o).spec == spec && ((ModelField) o).unit == unit;
    }

    @Override
    public int hashCode() {
        return System.identityHashCode(spec);
    }
}
