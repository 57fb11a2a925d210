package t3.utils.ascii;

import t3.utils.plan.diagram.ElementSink;

/*
 * ASCII flavour of the element sink.
 */
public class AsciiLabel extends ElementSink {

}
