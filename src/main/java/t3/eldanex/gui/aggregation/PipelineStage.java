package t3.eldanex.gui.aggregation;

import java.util.ArrayList;
import java.util.List;

import org.bson.Document;

import t3.utils.state.AbstractQueryBuilder;
import t3.utils.state.ActionCallback;
import t3.utils.state.TabContext;

/**
 * One stage of an aggregation pipeline: its operator (e.g. "$match"), its body (the operator's
 * specification as JSON text), whether it takes part in the pipeline, its number (1-based, as
 * shown) and its position (0-based index in the pipeline). Its state is saved as a
 * {@link StageEntryFactory}.
 */
public class PipelineStage implements ActionCallback {

    /** The 1-based number shown for the stage. */
    public int stageNumber;
    /** The 0-based index of the stage in the pipeline. */
    public int position;

    private String operator;
    private String body;
    private boolean enabled = true;
    private boolean collapsed;
    private boolean readOnly;
    private final List<StageReference> children = new ArrayList<>();

    /**
     * A stage restored from its saved state.
     */
    public PipelineStage(StageEntryFactory state, TabContext context) {
        this.operator = (String) state.get("operator");
        this.body = (String) state.get("body");
        Object enabledValue = state.get("enabled");
        // A saved state without this entry gives an enabled stage. Only an explicit true counts
        // otherwise.
        this.enabled = enabledValue == null || Boolean.TRUE.equals(enabledValue);
        this.collapsed = Boolean.TRUE.equals(state.get("collapsed"));
        Object number = state.get("stageNumber");
        // Without a saved number the stage keeps number 0 and position 0.
        if (number instanceof Number) {
            setStageNumber(((Number) number).intValue());
        }
    }

    private PipelineStage(int stageNumber, String operator, String body, boolean collapsed, boolean enabled,
            boolean readOnly) {
        setStageNumber(stageNumber);
        this.operator = operator;
        this.body = body;
        this.collapsed = collapsed;
        this.enabled = enabled;
        this.readOnly = readOnly;
    }

    /**
     * @param stageNumber 1-based number of the stage
     * @param operator    the stage operator, e.g. "$match"
     * @param body        the operator's specification as JSON text
     */
    public static PipelineStage create(int stageNumber, String operator, String body, boolean collapsed,
            boolean enabled, boolean readOnly) {
        return new PipelineStage(stageNumber, operator, body, collapsed, enabled, readOnly);
    }

    /** Sets the number and, from it, the position. */
    public void setStageNumber(int stageNumber) {
        this.stageNumber = stageNumber;
        // For example, stage 3 gets position 2.
        this.position = stageNumber - 1;
    }

    /** The 0-based index of the stage in the pipeline. */
    public int getIndex() {
        return position;
    }

    /** The stage number whose results are this stage's output (this stage's own number). */
    public int getOutputIndex() {
        return stageNumber;
    }

    /** The position a stage added after this one takes. */
    public int getTargetPosition() {
        // For example, stage 2 sits at position 1, so a stage added after it goes to position 2.
        return position + 1;
    }

    public String getOperator() {
        return operator;
    }

    public void setOperator(String operator) {
        this.operator = operator;
    }

    public String getBody() {
        return body;
    }

    public void setBody(String body) {
        this.body = body;
    }

    public boolean isEnabled() {
        return enabled;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public boolean isCollapsed() {
        return collapsed;
    }

    public void setCollapsed(boolean collapsed) {
        this.collapsed = collapsed;
    }

    public boolean isReadOnly() {
        return readOnly;
    }

    public List<StageReference> getChildren() {
        return children;
    }

    /**
     * "Stage 2", or with the operator "Stage 2: $group"; a disabled stage is marked "(disabled)".
     */
    public String getStageText(boolean withOperator) {
        StringBuilder sb = new StringBuilder("Stage ").append(stageNumber);
        // A null or empty operator leaves just "Stage 2".
        if (withOperator && operator != null && !operator.isEmpty()) {
            sb.append(": ").append(operator);
        }
        if (!enabled) {
            sb.append(" (disabled)");
        }
        return sb.toString();
    }

    /**
     * The stage as a pipeline document, e.g. {"$limit": 5}; the body is parsed as JSON.
     */
    public Document toDocument() {
        // A blank or null body counts as an empty object.
        String json = body == null || body.trim().isEmpty() ? "{}" : body;
        // Document.parse only reads an object, so the body is wrapped as the value of "v" and
        // taken back out. This lets scalar bodies parse too: "5" gives {"$limit": 5} and
        // "\"count\"" gives {"$count": "count"}. A body that is not valid JSON makes the parse
        // throw.
        return new Document(operator, Document.parse("{\"v\": " + json + "}").get("v"));
    }

    @Override
    public AbstractQueryBuilder saveState() {
        StageEntryFactory state = new StageEntryFactory();
        state.put("operator", operator);
        state.put("body", body);
        state.put("enabled", enabled);
        state.put("collapsed", collapsed);
        state.put("stageNumber", stageNumber);
        return state;
    }
}
