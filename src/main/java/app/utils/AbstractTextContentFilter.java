package app.utils;

/**
 * Base of the filters that a documents view applies to the text it shows; a view is given one
 * when it is built and hands it on to its view stack.
 */
public abstract class AbstractTextContentFilter {
}
