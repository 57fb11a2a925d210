package app.task;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.pmw.tinylog.Logger;

import app.tasks.ScheduledTask;
import t3.utils.state.AbstractQueryBuilder;

/**
 * A saved Reschema: the reschema job in its saved form (the schema's id and its units, as the
 * Reschema editor saves them).
 */
public final class ReschemaTask extends TaskHandle {

    private static final int VERSION = 1;
    private static final String TYPE = "ReschemaTask";

    private final Map reschema;

    /**
     * @param reschema The reschema job as a map: its "id" and its "units"
     */
    public ReschemaTask(String name, Map reschema) {
        super(name);
        this.reschema = new HashMap(reschema);
    }

    @Override
    public ScheduledTask getType() {
        return ScheduledTask.RESCHEMA;
    }

    /**
     * @return The job's units, each as a map
     */
    public List<Map> getUnits() {
        Object units = reschema.get("units");
        return units instanceof List ? (List<Map>) units : List.of();
    }

    @Override
    public boolean isReady() {
        return !getUnits().isEmpty();
    }

    /**
     * A Reschema runs from its editor, which carries out the units one by one.
     */
    @Override
    public void execute(boolean appendResults) {
        Logger.warn("Reschema task " + getName() + " runs from its editor only");
    }

    @Override
    public String describe() {
        StringBuilder sb = new StringBuilder("Reschema");
        int i = 0;
        for (Map unit : getUnits()) {
            sb.append(String.format("%nUnit %d: %s", ++i, unit));
        }
        return sb.toString();
    }

    @Override
    protected Map toMap() {
        Map map = super.toMap();
        map.put("version", VERSION);
        map.put("reschema", reschema);
        return map;
    }

    @Override
    public TaskHandle copy() {
        return new ReschemaTask(getName(), reschema);
    }

    @Override
    public AbstractQueryBuilder createSerializer() {
        AbstractQueryBuilder state = new AbstractQueryBuilder() {
            @Override
            public String getType() {
                return TYPE;
            }
        };
        state.put("reschemaTaskMap", toMap());
        return state;
    }
}
