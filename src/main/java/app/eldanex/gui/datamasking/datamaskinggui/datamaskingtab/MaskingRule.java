package app.eldanex.gui.datamasking.datamaskinggui.datamaskingtab;

import java.util.ArrayList;
import java.util.EnumMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;

import app.utils.document.ArrayField;
import app.utils.document.DocumentField;
import app.utils.document.DocumentNode;

/**
 * One masking rule: the field path it masks and the method it applies. It keeps the settings of
 * every method, so switching the method back and forth loses no values.
 */
public class MaskingRule {

    /**
     * Settings of each masking method, by method.
     */
    public static class SubstitutionInfos extends EnumMap<SubstitutionType, DMConfigurationInfo> {

        /**
         * Every method gets default settings up front, so getInfo never returns null for a
         * non-null type.
         */
        SubstitutionInfos() {
            super(SubstitutionType.class);
            for (SubstitutionType type : SubstitutionType.values()) {
                put(type, type.createInfo());
            }
        }

        public DMConfigurationInfo getInfo(SubstitutionType type) {
            return get(type);
        }
    }

    private String fieldPath;
    private SubstitutionType substitutionType;
    private final SubstitutionInfos infos = new SubstitutionInfos();

    public MaskingRule(String fieldPath, SubstitutionType substitutionType) {
        this.fieldPath = fieldPath;
        this.substitutionType = substitutionType;
    }

    public String getFieldPath() {
        return fieldPath;
    }

    /** The name of the field the rule masks: its path. */
    public String getName() {
        return fieldPath;
    }

    public void setFieldPath(String fieldPath) {
        this.fieldPath = fieldPath;
    }

    public SubstitutionType getType() {
        return substitutionType;
    }

    public SubstitutionType getSubstitutionType() {
        return substitutionType;
    }

    public void setSubstitutionType(SubstitutionType substitutionType) {
        this.substitutionType = substitutionType;
    }

    public SubstitutionInfos getSubstitutionInfos() {
        return infos;
    }

    public SubstitutionInfos getSubstitutionSettings() {
        return infos;
    }

    /**
     * @return The value masked by this rule's method, hidden characters written as maskChar
     */
    public Object mask(Object value, Random random, String maskChar) {
        // A rule without a method, or a null value, returns the value unchanged.
        if (substitutionType == null || value == null) {
            return value;
        }
        return substitutionType.maskValue(value, infos.getInfo(substitutionType), random, maskChar);
    }

    /**
     * Masks the values at this rule's path under the given node; a path through an array masks
     * the matching field of every element, and a path ending at an array masks its elements.
     * Hidden characters are written as maskChar, and the masked value is written in the format.
     */
    public void apply(DocumentField root, Random random, String maskChar, MaskFormat format) {
        if (fieldPath != null && !fieldPath.isEmpty()) {
            // "a.$.b" splits into ["a", "$", "b"]. A null or empty path masks nothing.
            apply(root, fieldPath.split("\\."), 0, random, maskChar, format);
        }
    }

    private void apply(DocumentField node, String[] path, int i, Random random, String maskChar, MaskFormat format) {
        if (node == null) {
            return;
        }
        // Except where the next segment is a numeric index, an array is walked element by element
        // at the same path position. For example, "items.name" masks name in every element of
        // items, and a path ending at an array masks every element.
        if (node instanceof ArrayField && (i == path.length || !isIndex(path[i]))) {
            // A copy of the element list is walked, so changes to the array during the walk do not
            // disturb the loop.
            for (DocumentField element : new ArrayList<>(((ArrayField) node).getElements())) {
                apply(element, path, i, random, maskChar, format);
            }
        } else if (i == path.length) {
            // Only leaf values are masked. A path that ends at a subdocument leaves it as it is.
            if (!(node instanceof DocumentNode)) {
                Object value = node.getValue();
                // The format gets both the original and the masked value.
                node.setValue(format.write(value, mask(value, random, maskChar)));
            }
        } else if ("$".equals(path[i])) {
            apply(node, path, i + 1, random, maskChar, format);
        } else if (node instanceof DocumentNode) {
            // A field that is absent ends the walk at the null check of the next call.
            apply(((DocumentNode) node).getField(path[i]), path, i + 1, random, maskChar, format);
        }
    }

    private static boolean isIndex(String segment) {
        // "0" and "12" are indexes, while "" and "-1" are not. Character.isDigit also accepts
        // non-ASCII digits.
        return !segment.isEmpty() && segment.chars().allMatch(Character::isDigit);
    }

    public MaskingRule copy() {
        // The copy goes through toMap and fromMap, so it holds exactly what those two carry,
        // settings included.
        return fromMap(toMap());
    }

    public Map toMap() {
        Map map = new LinkedHashMap();
        map.put("fieldPath", fieldPath);
        // The method is stored by constant name. fromMap reads it back with valueOf, which throws
        // on a name it does not know.
        map.put("substitutionType", substitutionType == null ? null : substitutionType.name());
        Map settings = new LinkedHashMap();
        // The settings of every method are saved, not only those of the chosen one, so a copy
        // keeps the values of methods it is not using.
        infos.forEach((type, info) -> {
            Map values = new LinkedHashMap();
            info.toMap(values);
            settings.put(type.name(), values);
        });
        map.put("settings", settings);
        return map;
    }

    public static MaskingRule fromMap(Map map) {
        String type = (String) map.get("substitutionType");
        MaskingRule rule = new MaskingRule((String) map.get("fieldPath"),
                type == null ? null : SubstitutionType.valueOf(type));
        Map settings = (Map) map.get("settings");
        if (settings != null) {
            for (SubstitutionType t : SubstitutionType.values()) {
                Map values = (Map) settings.get(t.name());
                // A method missing from the map keeps its default settings.
                if (values != null) {
                    rule.infos.getInfo(t).fromMap(values);
                }
            }
        }
        return rule;
    }

    /**
     * Applies the rules in order to one document.
     */
    public static void applyAll(List<MaskingRule> rules, DocumentField document, Random random, String maskChar,
            MaskFormat format) {
        // Order matters: a later rule on the same path masks the value an earlier rule has already
        // masked.
        for (MaskingRule rule : rules) {
            rule.apply(document, random, maskChar, format);
        }
    }
}
