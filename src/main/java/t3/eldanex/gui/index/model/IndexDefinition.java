package t3.eldanex.gui.index.model;

import java.util.concurrent.TimeUnit;

import org.bson.Document;

import com.mongodb.client.model.Collation;
import com.mongodb.client.model.CollationAlternate;
import com.mongodb.client.model.CollationCaseFirst;
import com.mongodb.client.model.CollationMaxVariable;
import com.mongodb.client.model.CollationStrength;
import com.mongodb.client.model.IndexOptions;

import app.utils.document.Document2;
import app.utils.document.ObjectField;
import t3.utils.codec.DocumentConverter;

/**
 * An index as listed by the server (listIndexes): its key fields and the options needed to create
 * it again elsewhere.
 */
public class IndexDefinition {

    private ObjectField keys;
    private Document spec = new Document();
    private boolean legacy;

    /**
     * Takes keys and options from an index description document.
     */
    public void loadFrom(Document2 description) {
        // A "key" that is not an object fails this cast with ClassCastException.
        // IndexInfo.getIndexOptions reports that as a QueryException.
        this.keys = (ObjectField) description.getField("key");
        // The whole description is kept, and getOptions reads every option from it.
        this.spec = DocumentConverter.toDocument((ObjectField) description);
    }

    /**
     * A legacy definition keeps the index version ("v") it was listed with.
     */
    public void setLegacy(boolean legacy) {
        this.legacy = legacy;
    }

    public ObjectField getKeys() {
        return keys;
    }

    /**
     * The creation options: name, uniqueness, sparseness, TTL, partial filter, collation, text and
     * geo settings, hidden flag.
     */
    public IndexOptions getOptions() {
        IndexOptions options = new IndexOptions();
        if (spec.get("name") != null) {
            // getString throws ClassCastException for a name that is not a string.
            options.name(spec.getString("name"));
        }
        // Only a literal true sets a flag. False, a missing entry or a non-boolean value leaves
        // the option unset.
        if (Boolean.TRUE.equals(spec.get("unique"))) {
            options.unique(true);
        }
        if (Boolean.TRUE.equals(spec.get("sparse"))) {
            options.sparse(true);
        }
        if (Boolean.TRUE.equals(spec.get("hidden"))) {
            options.hidden(true);
        }
        if (spec.get("expireAfterSeconds") instanceof Number) {
            // Any numeric type is accepted and fractions are dropped. For example, 3600.7 becomes
            // an expiry of 3600 seconds.
            options.expireAfter(((Number) spec.get("expireAfterSeconds")).longValue(), TimeUnit.SECONDS);
        }
        if (spec.get("partialFilterExpression") instanceof Document) {
            options.partialFilterExpression((Document) spec.get("partialFilterExpression"));
        }
        if (spec.get("collation") instanceof Document) {
            options.collation(toCollation((Document) spec.get("collation")));
        }
        if (spec.get("weights") instanceof Document) {
            options.weights((Document) spec.get("weights"));
        }
        if (spec.get("default_language") != null) {
            // A non-string value is passed on as its toString() text.
            options.defaultLanguage(spec.get("default_language").toString());
        }
        if (spec.get("language_override") != null) {
            options.languageOverride(spec.get("language_override").toString());
        }
        if (spec.get("textIndexVersion") instanceof Number) {
            options.textVersion(((Number) spec.get("textIndexVersion")).intValue());
        }
        if (spec.get("2dsphereIndexVersion") instanceof Number) {
            options.sphereVersion(((Number) spec.get("2dsphereIndexVersion")).intValue());
        }
        if (spec.get("bits") instanceof Number) {
            options.bits(((Number) spec.get("bits")).intValue());
        }
        if (spec.get("min") instanceof Number) {
            options.min(((Number) spec.get("min")).doubleValue());
        }
        if (spec.get("max") instanceof Number) {
            options.max(((Number) spec.get("max")).doubleValue());
        }
        if (spec.get("wildcardProjection") instanceof Document) {
            options.wildcardProjection((Document) spec.get("wildcardProjection"));
        }
        // The index version is copied only for legacy definitions. Otherwise "v" is left out of
        // the options.
        if (legacy && spec.get("v") instanceof Number) {
            options.version(((Number) spec.get("v")).intValue());
        }
        return options;
    }

    /**
     * Only entries that are present with a fitting type are set; everything else keeps the
     * builder's defaults.
     */
    private static Collation toCollation(Document c) {
        Collation.Builder builder = Collation.builder();
        if (c.get("locale") != null) {
            builder.locale(c.getString("locale"));
        }
        if (c.get("caseLevel") instanceof Boolean) {
            builder.caseLevel(c.getBoolean("caseLevel"));
        }
        if (c.get("caseFirst") != null) {
            // The driver's fromString throws IllegalArgumentException for text that names no
            // caseFirst value.
            builder.collationCaseFirst(CollationCaseFirst.fromString(c.getString("caseFirst")));
        }
        if (c.get("strength") instanceof Number) {
            // Any number is narrowed to an int first; for example, 2.0 becomes strength 2. fromInt
            // rejects a number with no matching strength.
            builder.collationStrength(CollationStrength.fromInt(((Number) c.get("strength")).intValue()));
        }
        if (c.get("numericOrdering") instanceof Boolean) {
            builder.numericOrdering(c.getBoolean("numericOrdering"));
        }
        if (c.get("alternate") != null) {
            builder.collationAlternate(CollationAlternate.fromString(c.getString("alternate")));
        }
        if (c.get("maxVariable") != null) {
            builder.collationMaxVariable(CollationMaxVariable.fromString(c.getString("maxVariable")));
        }
        if (c.get("normalization") instanceof Boolean) {
            builder.normalization(c.getBoolean("normalization"));
        }
        if (c.get("backwards") instanceof Boolean) {
            builder.backwards(c.getBoolean("backwards"));
        }
        return builder.build();
    }
}
