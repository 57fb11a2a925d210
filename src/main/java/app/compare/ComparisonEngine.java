/*
 * Contract for engines that compare data from a source and a target MongoClient under a
 * ComparisonConfig, return a ComparisonSettings result, notify DiffListeners and support
 * cancellation.
 */
package app.compare;

import com.mongodb.client.MongoClient;

import java.util.List;

import app.comparison.ComparisonConfig;
import app.comparison.ComparisonSettings;

public interface ComparisonEngine {

    public ComparisonSettings compare(ComparisonConfig config, MongoClient sourceClient, MongoClient targetClient);

    public List getListeners();

    public void addListener(DiffListener listener);

    public void removeListener(DiffListener listener);

    public void clearListeners();

    public void cancel();

    public boolean isCancelled();
}
