/*
 * Stored state for a stage-results tab that reports the type name "AggregationStageResults" and
 * version 1. For a tab context it builds a StageResultsController from itself, which also serves
 * as the tab's action callback.
 */
package t3.eldanex.gui.aggregation;

import java.util.Map;

import t3.utils.state.AbstractQueryBuilder;
import t3.utils.state.ActionCallback;
import t3.utils.state.TabContext;

public class StageResultsModel extends AbstractQueryBuilder{

  private static final String INPUT_WEIGHT_KEY = "inputWeight";
  private static final String OUTPUT_WEIGHT_KEY = "outputWeight";
  private static final String EXPAND_STATE_KEY = "expandState";
  private static final String HORIZONTAL_RESULTS_SPLIT_KEY = "horizontalResultsSplit";


  public StageResultsModel(){super();}

  /**
   * Rebuilds the model from a saved property map, which is handed to the base class.
   */
  public StageResultsModel(Map props){
    super(props);
  }

  @Override
  public int getVersion(){
    return 1;
  }

  @Override
  public String getType(){
    return "AggregationStageResults";
  }

  public StageResultsController createModel(TabContext d){
    return new StageResultsController(this, d);
  }

  @Override
  public ActionCallback createCallback(TabContext d){
    return createModel(d);
  }
}
