/*
 * Base for statistic snapshots, holding only the owning statistic's id.
 */
package app.mongo.model;

public abstract class StatisticData {
    public int id;
}
