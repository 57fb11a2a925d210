package t3.utils.ascii;

import t3.utils.explain2.ElementSink;

/*
 * ASCII flavour of the element sink.
 */
public class AsciiElementSink extends ElementSink {

}
