/*
 * Functional contract: given a two-argument consumer, return the AbstractTask that will feed it.
 */
package app.utils.docsview;

import java.util.function.BiConsumer;

import t3.utils.y.async.AbstractTask;

@FunctionalInterface
public interface ElementWalker {
    AbstractTask walk(BiConsumer consumer);
}
