/*
 * Step for a 2D near-coordinates stage backed by a GeoNear2DPlan, whose count is the number of
 * keys examined rather than a document count.
 */
package t3.utils.explain.steps;

import t3.utils.explain.Box;
import t3.utils.explain.StageModel;
import t3.utils.explain.GeoNear2DPlan;

public class GeoNear2DStep extends StageModel {

    public GeoNear2DStep(GeoNear2DPlan model) {
        super(model);
    }

    @Override
    public long getCount() {
        return geoNearPlan().getKeysExamined();
    }

    /**
     * The cast holds because the constructor accepts only a GeoNear2DPlan.
     */
    public GeoNear2DPlan geoNearPlan() {
        return (GeoNear2DPlan) super.getBox();
    }

    /**
     * The newline splits the title across two display lines.
     */
    @Override
    public String getTitle() {
        return "Near 2D\ncoordinates";
    }

    @Override
    protected String getResourcePath() {
        return "t3/explain/info/steps/GeoNear2DStageStep.md";
    }

    @Override
    public Box getBox() {
        return geoNearPlan();
    }

}
