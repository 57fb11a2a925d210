package stats.histogram;

import app.mongo.model.StatisticData;

public abstract class Statistic<T> {
    protected final int id;

    protected Statistic(int id) {
        this.id = id;
    }

    public abstract void addValue(Object value);

    /** Records one value of the statistic's input type. */
    public void record(T value) {
        addValue(value);
    }

    public abstract StatisticData toData();

    /**
     * Copies the ID of this statistic to the specified statistic data object.
     *
     * @param data The {@code StatisticData} instance to receive this statistic's ID.
     */
    protected final void copyIdTo(StatisticData data) {
        // The id set here is what isCompatible later checks during merge.
        data.id = this.id;
    }

    /**
     * Merges this statistic with the given statistic data object.
     * @param data The {@code StatisticData} object to be merged with this statistic.
     * @return Returns true if the specified statistic data object was merged.
     */
    public abstract boolean merge(StatisticData data);

    /**
     * Gets whether the given statistic data object is compatible with this statistic.
     * @param data The object whose compatibility is being tested.
     * @param type The class type to compare with {@code data}.
     * @return Returns {@code true} if the specified {@code StatisticData} object and this statistic are compatible.
     */
    protected boolean isCompatible(StatisticData data, Class type) {
        // Ensure the types are compatible
        if (!type.isAssignableFrom(data.getClass())) {
            return false;
        }

        // Ensure the statistic data has the same ID
        return data.id == this.id;
    }


    /**
     * Provides a way to access this statistic in a type-safe way.
     * @param visitor The visitor that implements the visit methods for the {@code Statistic} class hierarchy.
     */
    public abstract void accept(StatisticVisitor visitor);
}
