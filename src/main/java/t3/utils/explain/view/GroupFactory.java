/*
 * Adds nothing to ElementSink; ElementFactory.newRootNode returns it as the diagram root.
 */
package t3.utils.explain.view;

import t3.utils.explain2.ElementSink;

public class GroupFactory extends ElementSink {
}
