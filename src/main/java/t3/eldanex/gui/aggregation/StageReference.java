/*
 * Link from an owner stage to a target stage under a label; target and label can be reassigned,
 * owner cannot.
 */
package t3.eldanex.gui.aggregation;

public class StageReference{
  public PipelineStage target;
  public String label;
  final PipelineStage owner;

  public StageReference(PipelineStage owner, PipelineStage target, String name){
    this.owner = owner;
    this.target = target;
    this.label = name;
  }
}
