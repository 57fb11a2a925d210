/*
 * Receives the schema detail UI's events: a node selected, a value filter for a typed node, a
 * comment edited, and comment focus.
 */
package app.docs.ui.tabs;

import app.scheme.analysis.CommentedNode;
import t3.schema.analysis.TypedNode;
import app.schema.docgen.ValueFilter;

public interface SchemaDetailListener {

    void onNodeSelected(CommentedNode node);

    void onValueFilter(TypedNode Typed, ValueFilter filter );

    void onCommentChanged(CommentedNode node);

    void onCommentFocused();
}
