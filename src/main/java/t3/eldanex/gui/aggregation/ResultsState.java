/*
 * The three kinds of content a ResultsPanel can show; Empty suppresses the out-of-date warning.
 */
package t3.eldanex.gui.aggregation;

enum ResultsState {
  Empty,
  ExecutionPlaceholder,
  Results
}
