/*
 * Counts how often each binary subtype byte occurs among recorded values, using a caller-supplied
 * extractor to pull the byte out of each value. Counts live in a ConcurrentHashMap, so each
 * per-key update is atomic. toData exports them as TypeCounts, and merge overwrites them key by
 * key. A visitor reaches this class through visitBinarySubtype.
 */
package stats.histogram;

import java.util.Map;
import java.util.Optional;
import java.util.concurrent.ConcurrentHashMap;
import java.util.function.Function;
import java.util.stream.Collectors;

import org.apache.commons.math3.exception.NullArgumentException;

import app.mongo.model.TypeCounts;
import app.mongo.model.StatisticData;

public class BinarySubtypeHistogram extends Statistic {
    private final ConcurrentHashMap<Byte, Long> counts;
    Function extractor;
    private String descriptionFormat;
    private String title;

    public BinarySubtypeHistogram(int id, Function extractor) {
        super(id);
        this.counts = new ConcurrentHashMap<>();
        if (extractor == null) {
            throw new NullArgumentException();
        }

        this.extractor = extractor;
        // Passing null to each setter installs that setter's default text.
        this.setTitle(null)
            .setDescriptionFormat(null);
    }

    public BinarySubtypeHistogram setTitle(String value) {
        this.title = Optional.ofNullable(value)
            .orElse("Binary Subtypes");

        return this;
    }

    public BinarySubtypeHistogram setDescriptionFormat(String value) {
        this.descriptionFormat = Optional.ofNullable(value)
            .orElse("The binary subtype `%s` occurs with %s probability.");

        return this;
    }
    
    public String getTitle() {
        return this.title;
    }

    public String getDescriptionFormat() {
        return this.descriptionFormat;
    }

    /**
     * The extractor must return a Byte, and a null key makes ConcurrentHashMap.compute throw. The
     * first occurrence of a key sees v as null and stores 1, and each later occurrence adds 1.
     */
    @Override
    public void addValue(Object objVal) {
        // Get the byte representing the binary subtype and increment its count
        this.counts.compute(
            (Byte)extractor.apply(objVal),
            (k, v) -> Optional.ofNullable(v).orElse(0L) + 1
        );
    }

    @Override
    public StatisticData toData() {
        TypeCounts data = new TypeCounts();
        super.copyIdTo(data);
        data.typeCounts.putAll(counts);

        return data;
    }

    /**
     * Widens each Byte key to int with its sign kept, so the byte 0x80 appears as -128.
     */
    public Map<Integer, Long> getCounts() {
        return this.counts.entrySet().stream()
                .collect(Collectors.toMap(e -> (int) e.getKey(), e -> e.getValue()));
    }

    @Override
    public boolean merge(StatisticData data) {
        // isCompatible also requires the data's id to equal this statistic's id.
        if (!isCompatible(data, TypeCounts.class)) {
            return false;
        }

        TypeCounts typeCountsData = (TypeCounts)data;
        // putAll replaces each count whose key is in the incoming data and keeps other keys, so
        // {0:5, 3:1} merged with {0:2} becomes {0:2, 3:1}.
        this.counts.putAll(typeCountsData.typeCounts);
        return true;
    }

    @Override
    public void accept(StatisticVisitor visitor) {
        visitor.visitBinarySubtype(this);
    }
}
