package app.utils.connman;

/**
 * What reports {@link ProgressUpdate}s: each update names its source.
 */
interface ProgressSource {
}
