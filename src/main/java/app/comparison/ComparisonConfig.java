/*
 * Gathers everything one document comparison needs: the source and target CollectionConfig, how
 * documents are matched (on _id or on a list of match fields), which fields are compared or
 * ignored, the batch size and the number and null handling flags. toMap writes these settings into
 * a LinkedHashMap of Strings, Booleans, an Integer version and nested lists and maps;
 * fromCurrentMap reads exactly that shape back, and copy chains the two. fromMap restores an older
 * shape, taking connection ids from its arguments and filling absent values with defaults. Each
 * instance creates its three field lists once, and the setters change them in place.
 */
package app.comparison;

import com.google.common.collect.Sets;
import com.thoughtworks.xstream.XStream;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.UUID;

import org.pmw.tinylog.Logger;

import t3.utils.store.SettingsMapChecks;
import t3.utils.jsoneditor.CsvEscaper;

public class ComparisonConfig {

    // The field names of this class are looked up by name in registerConverters.

    // Format version written by toMap
    private static final int ju = 2;

    // Default match fields: "_id" only
    public static final FieldFilterList jv = new FieldFilterList();
    static {
        // jv is a public static list shared by all instances; getEffectiveMatchFields returns it
        // directly when matchOnId is true.
        jv.addFilter(new FieldFilter("_id", OccurrenceMode.N_A));
    }

    // Default batch size
    public static final int jw = 1000;

    // Default float comparison tolerance
    public static final double jx = 0.000001;

    private final CollectionConfig jy;  // source collection config
    private final CollectionConfig jz;  // target collection config
    private boolean jA;                 // match on id
    private final FieldFilterList jB;   // match fields
    /**
     * Decides in describeComparisonFields whether jD or jE is listed.
     */
    private FieldScope jC;              // compare mode
    private final FieldFilterList jD;   // comparison fields
    private final FieldFilterList jE;   // ignored fields
    private int jF;                     // batch size
    private boolean jG;                 // numbers equal
    private boolean jH;                 // compare floats with tolerance
    /**
     * Stays 0.0 when the seven-argument constructor is used; only the longer constructors set it.
     */
    private double jI;                  // float tolerance
    private boolean jJ;                 // treat null as missing

    public ComparisonConfig(CollectionConfig sourceConfig,
                            CollectionConfig targetConfig,
                            boolean                    matchOnId,
                            FieldFilterList            matchFields,
                            FieldScope                  compareMode,
                            FieldFilterList            comparisonFields,
                            FieldFilterList            ignoredFields)
    {
        this.jy = sourceConfig;
        this.jz = targetConfig;
        this.jA = matchOnId;
        // Null lists become empty ones, and the fields are final, so the setters can always clear
        // and refill them in place.
        this.jB = matchFields != null ? matchFields : new FieldFilterList();
        this.jC = compareMode;
        this.jD = comparisonFields != null ? comparisonFields : new FieldFilterList();
        this.jE = ignoredFields != null ? ignoredFields : new FieldFilterList();


        // Defaults applied here are batch size 1000, numbersEqual false and treatNullAsMissing
        // true; jH and jI keep Java's false and 0.0.
        this.jF = jw;
        this.jG = false;
        this.jJ = true;
    }

    public ComparisonConfig(CollectionConfig sourceConfig, CollectionConfig targetConfig,
                        boolean matchOnId, FieldFilterList matchFields,
                        FieldScope compareMode, FieldFilterList comparisonFields,
                        FieldFilterList ignoredFields, int batchSize,
                        boolean numbersEqual, boolean compareFloatsWithTolerance, double floatTolerance) {
        // Chains to the base constructor first, so the explicit values below overwrite its
        // defaults.
        this(sourceConfig, targetConfig, matchOnId, matchFields, compareMode, comparisonFields, ignoredFields);
        this.jF = batchSize;
        this.jG = numbersEqual;
        this.jH = compareFloatsWithTolerance;
        this.jI = floatTolerance;
    }

    public ComparisonConfig(CollectionConfig sourceConfig, CollectionConfig targetConfig,
                            boolean matchOnId, FieldFilterList matchFields,
                            FieldScope compareMode, FieldFilterList comparisonFields,
                            FieldFilterList ignoredFields, int batchSize,
                            boolean numbersEqual, boolean compareFloatsWithTolerance, double floatTolerance, boolean treatNullAsMissing) {

        this(sourceConfig, targetConfig, matchOnId, matchFields, compareMode, comparisonFields, ignoredFields, batchSize, numbersEqual, compareFloatsWithTolerance, floatTolerance);

        this.jJ = treatNullAsMissing;
    }

    public ComparisonConfig copy() {
        // Goes through toMap and fromCurrentMap, so the copy carries every value the map holds,
        // including the float settings and treatNullAsMissing.
        return fromCurrentMap(toMap());
    }

    @SuppressWarnings("unchecked")
    public static ComparisonConfig fromMap(Map map, UUID sourceConnectionId, UUID targetConnectionId) throws IllegalStateException {

        Set<String> keys = SettingsMapChecks.missingKeys(Sets.newHashSet("VERSION",
                "sourceCollectionConfig",
                "targetCollectionConfig"), map);
        if (!keys.isEmpty())
            throw new IllegalStateException("Comparison config has missing fields: " + keys);

        // The cast to Integer means a VERSION stored as a String, such as "1", throws
        // ClassCastException instead of reaching the branch below.
        int version = (Integer) map.get("VERSION");

        FieldFilterList matchFields = null, comparisonFields = null, ignoredFields = null;
        String batchSizeStr = null, numbersEqualStr = null,
                compareFloatsWithToleranceStr = null, floatToleranceStr = null;
        boolean treatNullAsMissing = true;

        // Only version 1 maps supply the lists, batch size and number flags; for any other version
        // these stay null and the defaults below apply, while matchOnId, compareMode and
        // treatNullAsMissing are read for every version.
        if (version == 1) {
            // V1 only — read the old fields
            matchFields = FieldFilterList.fromMaps((List<Map<String,Object>>) map.get("matchFields"));
            comparisonFields = FieldFilterList.fromMaps((List<Map<String,Object>>) map.get("comparisonFields"));
            ignoredFields = FieldFilterList.fromMaps((List<Map<String,Object>>) map.get("ignoredFields"));
            batchSizeStr = (String) map.get("batchSize");
            numbersEqualStr = (String) map.get("numbersEqual");
            compareFloatsWithToleranceStr = (String) map.get("compareFloatsWithTolerance");
            floatToleranceStr = (String) map.get("floatComparisonTolerance");
        }

        // Absent match fields fall back to a new FieldFilterList built from jv, so the result
        // starts with the single _id filter.
        if (matchFields == null) matchFields = new FieldFilterList(jv);
        if (comparisonFields == null) comparisonFields = new FieldFilterList();
        if (ignoredFields == null) ignoredFields = new FieldFilterList();

        int batchSize = jw;

        if (batchSizeStr == null) {
            batchSize = jw;
        }
        else {
            try {
                // A malformed value falls back instead of failing: "abc" or "" gives 1000, and
                // "250" gives 250.
                batchSize = Integer.parseInt(batchSizeStr);
            }
            catch (NumberFormatException e) {
                batchSize = jw;
            }
        }

        boolean numbersEqual = false;

        if (numbersEqualStr == null) {
            numbersEqual = false;
        }
        else {
            // The check is exact and case-sensitive, so "TRUE" or "yes" gives false.
            numbersEqual = numbersEqualStr.equals("true");
        }

        boolean compareFloatsWithTolerance = false;

        if (compareFloatsWithToleranceStr == null) {
            compareFloatsWithTolerance = false;
        }
        else {
            compareFloatsWithTolerance = compareFloatsWithToleranceStr.equals("true");
        }

        double floatComparisonTolerance = jx;

        if (floatToleranceStr == null) {
            floatComparisonTolerance = jx;
        }
        else {
            try {
                // For example, "0.01" gives 0.01, while "abc" falls back to jx, 0.000001.
                floatComparisonTolerance = Double.parseDouble(floatToleranceStr);
            }
            catch (NumberFormatException e) {
                floatComparisonTolerance = jx;
            }
        }
        
        // treatNullAsMissing defaults to true when absent
        if (map.get("treatNullAsMissing") != null) {
            // An absent key or a stored null keeps the default true; a non-Boolean value throws
            // ClassCastException.
            treatNullAsMissing = (Boolean) map.get("treatNullAsMissing");
        }

        // Both nested configs go through CollectionConfig.fromMap, which throws unless each one
        // carries VERSION "5.0.0"; matchOnId defaults to true when its key is absent.
        return new ComparisonConfig(
                CollectionConfig.fromMap((Map<String,Object>) map.get("sourceCollectionConfig"), sourceConnectionId),
                CollectionConfig.fromMap((Map<String,Object>) map.get("targetCollectionConfig"), targetConnectionId),
                map.containsKey("matchOnId") ? (Boolean) map.get("matchOnId") : true,
                matchFields,
                FieldScope.fromString((String) map.get("compareMode")),
                comparisonFields,
                ignoredFields,
                batchSize,
                numbersEqual,
                compareFloatsWithTolerance,
                floatComparisonTolerance,
                treatNullAsMissing
        );
    }

    @SuppressWarnings("unchecked")
    public static ComparisonConfig fromCurrentMap(Map map) throws IllegalStateException {
        // floatComparisonTolerance is the only key toMap writes that is not required here; when it
        // is absent, the code below falls back to jx.
        Set<String> keysNotFound = SettingsMapChecks.missingKeys(Sets.newHashSet("VERSION",
                "sourceCollectionConfig",
                "targetCollectionConfig",
                "matchOnId",
                "matchFields",
                "compareMode",
                "comparisonFields",
                "ignoredFields",
                "batchSize",
                "numbersEqual",
                "compareFloatsWithTolerance",
                "treatNullAsMissing"), map);

        if (!keysNotFound.isEmpty())
            throw new IllegalStateException("Comparison config has missing fields: " + keysNotFound);

        FieldFilterList matchFields = FieldFilterList.fromMaps((List<Map<String,Object>>) map.get("matchFields"));
        FieldFilterList comparisonFields = FieldFilterList.fromMaps((List<Map<String,Object>>) map.get("comparisonFields"));
        FieldFilterList ignoredFields = FieldFilterList.fromMaps((List<Map<String,Object>>) map.get("ignoredFields"));
        String batchSizeStr = (String) map.get("batchSize");
        // numbersEqual and compareFloatsWithTolerance are stored as the strings "true" and
        // "false", while matchOnId and treatNullAsMissing are Boolean objects, mirroring toMap.
        boolean numbersEqual = map.get("numbersEqual").equals("true");
        boolean compareFloatsWithTolerance = map.get("compareFloatsWithTolerance").equals("true");
        String floatToleranceStr = (String) map.get("floatComparisonTolerance");
        boolean treatNullAsMissing = (Boolean) map.get("treatNullAsMissing");
        int batchSize = jw;
        
        try {
            // Integer.parseInt also throws NumberFormatException on null, so a null batch size
            // ends at jw too.
            batchSize = Integer.parseInt(batchSizeStr);
        } catch (NumberFormatException e) {
            batchSize = jw;
        }
        
        double floatComparisonTolerance = jx;
        
        try {
            floatComparisonTolerance = floatToleranceStr == null ? jx : Double.parseDouble(floatToleranceStr);
        } catch (NumberFormatException e) {
            floatComparisonTolerance = jx;
        }
        
        return new ComparisonConfig(
                CollectionConfig.fromCurrentMap((Map<String,Object>) map.get("sourceCollectionConfig")),
                CollectionConfig.fromCurrentMap((Map<String,Object>) map.get("targetCollectionConfig")),
                (Boolean) map.get("matchOnId"),
                matchFields,
                FieldScope.fromString((String) map.get("compareMode")),
                comparisonFields,
                ignoredFields,
                batchSize,
                numbersEqual,
                compareFloatsWithTolerance,
                floatComparisonTolerance,
                treatNullAsMissing
        );
    }

    public Map toMap() {
        Map map = new LinkedHashMap();

        // These value types are what fromCurrentMap casts to: turning a String into a number or a
        // Boolean into a String here stops saved maps from loading.
        map.put("VERSION", ju);
        map.put("sourceCollectionConfig", jy.toMap());
        map.put("targetCollectionConfig", jz.toMap());
        map.put("matchOnId", jA);
        map.put("matchFields", jB.toMaps());
        map.put("compareMode", jC.toString());
        map.put("comparisonFields", jD.toMaps());
        map.put("ignoredFields", jE.toMaps());
        map.put("batchSize", "" + jF);
        map.put("numbersEqual", jG ? "true" : "false");
        map.put("compareFloatsWithTolerance", jH ? "true" : "false");
        // The double is written in Java's string form, e.g. 1.0E-6 for the default, which
        // Double.parseDouble reads back to the same value.
        map.put("floatComparisonTolerance", "" + jI);
        map.put("treatNullAsMissing", jJ);

        return map;
    }

    public CollectionConfig getSourceConfig() {
        return jy;
    }

    public CollectionConfig getTargetConfig() {
        return jz;
    }

    public boolean isMatchOnId() {
        return jA;
    }

    public void setMatchOnId(boolean matchOnId) {
        this.jA = matchOnId;
    }

    /**
     * The fields actually used for matching, accounting for matchOnId.
     * When matchOnId is true, returns [_id (n/a)].
     * When matchOnId is false, returns the configured matchFields.
     */
    public FieldFilterList getEffectiveMatchFields() {
        // Returns the shared static jv, not jB, so the configured match fields are kept but not
        // used while matchOnId is true.
        if (jA) {
            return jv;
        }
        return jB;
    }

    /**
     * Returns the raw configured matchFields list, regardless of matchOnId.
     */
    public FieldFilterList getConfiguredMatchFields() {
        return jB;
    }

    public String describeMatchFields() {
        StringBuilder sb = new StringBuilder();

        boolean first = true;

        // Example: with matchOnId true this yields "_id"; with match fields a and b it yields "a,
        // b", each name passed through CsvEscaper.
        for (FieldFilter filter : getEffectiveMatchFields()) {
            if (!first) {
                sb.append(", ");
            }

            sb.append(CsvEscaper.ESCAPER.escape(filter.fieldName));
            first = false;
        }

        return sb.toString();
    }

    public void setMatchFields(FieldFilterList matchFields) {
        // The list is cleared and refilled rather than replaced, because jB is final and
        // references handed out by the getters stay valid.
        this.jB.clear();

        for (FieldFilter matchField : matchFields) {
            this.jB.addFilter(matchField);
        }
    }

    public FieldScope getCompareMode() {
        return jC;
    }

    public void setCompareMode(FieldScope compareMode) {
        this.jC = compareMode;
    }

    public FieldFilterList getComparisonFields() {
        return jD;
    }

    public String describeComparisonFields() {
        // Three cases: ALL_FIELDS gives a fixed label, SPECIFIC_FIELDS lists jD, and every other
        // mode lists jE after a prefix.
        if (getCompareMode() == FieldScope.ALL_FIELDS) {
            return "All Fields";
        }

        StringBuilder sb = new StringBuilder();

        FieldFilterList fieldsToDisplay;

        if (jC == FieldScope.SPECIFIC_FIELDS) {
            fieldsToDisplay = jD;
        }
        else {
            fieldsToDisplay = jE;
            sb.append("All fields, except: ");
        }

        boolean first = true;

        for (FieldFilter filter : fieldsToDisplay) {
            if (!first) {
                sb.append(", ");
            }

            sb.append(CsvEscaper.ESCAPER.escape(filter.fieldName));

            // Only filters whose ka is ANY_OCCURRENCE get the marker; e.g. ignored fields a (ka
            // ANY_OCCURRENCE) and b give "All fields, except: a (any), b".
            if (filter.ka == OccurrenceMode.ANY_OCCURRENCE) {
                sb.append(" (any)");
            }

            first = false;
        }

        return sb.toString();
    }

    public void setComparisonFields(FieldFilterList comparisonFields) {
        // Uses the same in-place clear and refill as setMatchFields, so jD keeps its identity.
        this.jD.clear();

        for (FieldFilter comparisonField : comparisonFields) {
            this.jD.addFilter(comparisonField);
        }
    }

    public FieldFilterList getIgnoredFields() {
        return jE;
    }

    public void setIgnoredFields(FieldFilterList ignoredFields) {
        this.jE.clear();

        for (FieldFilter ignoredField : ignoredFields) {
            this.jE.addFilter(ignoredField);
        }
    }

    public int getBatchSize() {
        return jF;
    }

    public void setBatchSize(int batchSize) {
        this.jF = batchSize;
    }

    public boolean isNumbersEqual() {
        return jG;
    }

    public void setNumbersEqual(boolean numbersEqual) {
        this.jG = numbersEqual;
    }

    public boolean isCompareFloatsWithTolerance() {
        return jH;
    }

    public void setCompareFloatsWithTolerance(boolean compareFloatsWithTolerance) {
        this.jH = compareFloatsWithTolerance;
    }

    public double getFloatTolerance() {
        return jI;
    }

    public void setFloatTolerance(double floatTolerance) {
        this.jI = floatTolerance;
    }

    public void setTreatNullAsMissing(boolean treatNullAsMissing) {
        this.jJ = treatNullAsMissing;
    }

    public boolean isTreatNullAsMissing() {
        return jJ;
    }

    public boolean isValid() {
        return true;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        ComparisonConfig that = (ComparisonConfig) o;

        // Compares the source and target configs, the compare mode, the three lists element by
        // element in order, the batch size and numbersEqual; lists [a, b] and [b, a] are therefore
        // unequal.
        if (!Objects.equals(jy, that.jy)) return false;
        if (!Objects.equals(jz, that.jz)) return false;
        if (jC != that.jC) return false;

        // Compare match fields
        if (jB == null) {
            // A null list on this side returns at once, so the later fields are compared only when
            // both lists are non-null.
            return that.jB == null;
        }
        if (that.jB == null) return false;

        if (jB.size() != that.jB.size()) return false;
        for (int i = 0; i < jB.size(); i++) {
            if (!jB.getFilter(i).equals(that.jB.getFilter(i))) {
                return false;
            }
        }

        // Compare comparison fields
        if (jD == null) {
            return that.jD == null;
        }
        if (that.jD == null) return false;

        if (jD.size() != that.jD.size()) return false;
        for (int i = 0; i < jD.size(); i++) {
            if (!jD.getFilter(i).equals(that.jD.getFilter(i))) {
                return false;
            }
        }

        // Compare ignored fields
        if (jE == null) {
            return that.jE == null;
        }
        if (that.jE == null) return false;

        if (jE.size() != that.jE.size()) return false;
        for (int i = 0; i < jE.size(); i++) {
            if (!jE.getFilter(i).equals(that.jE.getFilter(i))) {
                return false;
            }
        }

        // Compare batch size and number handling
        if (jF != that.jF) return false;

        if (jG != that.jG) return false;

        return true;
    }

    @Override
    public int hashCode() {
        // Hashes the same fields that equals compares, in list order, so equal configs share a
        // hash code.
        int result = jy != null ? jy.hashCode() : 0;
        result = 31 * result + (jz != null ? jz.hashCode() : 0);
        result = 31 * result + jC.hashCode();

        // Hash match fields
        for (FieldFilter filter : jB) {
            result = 31 * result + (filter != null ? filter.hashCode() : 0);
        }

        // Hash comparison fields
        for (FieldFilter filter : jD) {
            result = 31 * result + (filter != null ? filter.hashCode() : 0);
        }

        // Hash ignored fields
        for (FieldFilter filter : jE) {
            result = 31 * result + (filter != null ? filter.hashCode() : 0);
        }

        // Hash batch size and number handling
        result = 31 * result + jF;
        result = 31 * result + (jG ? 1 : 0);

        return result;
    }

    @Override
    public String toString() {
        return "ComparisonConfigData{" +
                "sourceCollectionConfig=" + jy +
                ", targetCollectionConfig=" + jz +
                '}';
    }

    /**
     * Registers short XStream aliases for the fields of this class.
     */
    public static void registerConverters(XStream xstream) {
        try {
        // A renamed field makes getDeclaredField throw; the catch logs it, and the aliases from
        // that line on are not registered.
        xstream.aliasField("dM", ComparisonConfig.class, ComparisonConfig.class.getDeclaredField("ju").getName());
        xstream.aliasField("dN", ComparisonConfig.class, ComparisonConfig.class.getDeclaredField("jv").getName());
        xstream.aliasField("dO", ComparisonConfig.class, ComparisonConfig.class.getDeclaredField("jw").getName());
        xstream.aliasField("dP", ComparisonConfig.class, ComparisonConfig.class.getDeclaredField("jx").getName());
        xstream.aliasField("dQ", ComparisonConfig.class, ComparisonConfig.class.getDeclaredField("jy").getName());
        xstream.aliasField("dR", ComparisonConfig.class, ComparisonConfig.class.getDeclaredField("jz").getName());
        xstream.aliasField("dS", ComparisonConfig.class, ComparisonConfig.class.getDeclaredField("jA").getName());
        xstream.aliasField("dT", ComparisonConfig.class, ComparisonConfig.class.getDeclaredField("jB").getName());
        xstream.aliasField("dU", ComparisonConfig.class, ComparisonConfig.class.getDeclaredField("jC").getName());
        xstream.aliasField("dV", ComparisonConfig.class, ComparisonConfig.class.getDeclaredField("jD").getName());
        xstream.aliasField("dW", ComparisonConfig.class, ComparisonConfig.class.getDeclaredField("jE").getName());
        xstream.aliasField("dX", ComparisonConfig.class, ComparisonConfig.class.getDeclaredField("jF").getName());
        xstream.aliasField("dY", ComparisonConfig.class, ComparisonConfig.class.getDeclaredField("jG").getName());
        xstream.aliasField("dZ", ComparisonConfig.class, ComparisonConfig.class.getDeclaredField("jH").getName());
        xstream.aliasField("ea", ComparisonConfig.class, ComparisonConfig.class.getDeclaredField("jI").getName());
        xstream.aliasField("eb", ComparisonConfig.class, ComparisonConfig.class.getDeclaredField("jJ").getName());
        } catch (NoSuchFieldException e) {
            Logger.error(e, "Field not found");
        }
    }
}
