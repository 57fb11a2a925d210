package t3.utils.export;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import t3.utils.export.unit.TransferUnit;

/**
 * A transfer (import) job: the units it runs, in order. Saved as a map holding the units' maps.
 */
public class TransferJob {

    private final List<TransferUnit> units;

    public TransferJob(List units) {
        // Copying the list means later changes to the caller's list do not reach the job.
        this.units = new ArrayList<>(units);
    }

    public TransferJob(Map map) {
        this.units = new ArrayList<>();
        // A map without "units" gives a job with no units rather than an error.
        List<Map> unitMaps = (List<Map>) map.get("units");
        if (unitMaps != null) {
            for (Map unitMap : unitMaps) {
                units.add(TransferUnit.fromMap(null, unitMap));
            }
        }
    }

    /**
     * Returns the job's own list, so changes made through it change the job.
     */
    public List getUnits() {
        return units;
    }

    /**
     * @return The file or folder the first unit that reads one reads, {@code null} if none does
     */
    public String getSourcePath() {
        for (TransferUnit unit : units) {
            if (unit.getSourcePath() != null) {
                return unit.getSourcePath();
            }
        }
        return null;
    }

    public Map toMap() {
        Map<String, Object> map = new HashMap<>();
        List<Map> unitMaps = new ArrayList<>();
        for (TransferUnit unit : units) {
            unitMaps.add(unit.toMap());
        }
        // "units" is the key the map constructor reads back, so both must change together.
        map.put("units", unitMaps);
        return map;
    }

    /**
     * A deep copy, made through the map, so editing it leaves this job's units untouched.
     */
    public TransferJob copy() {
        return new TransferJob(toMap());
    }
}
