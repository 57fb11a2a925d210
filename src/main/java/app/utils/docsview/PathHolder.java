/*
 * Mutable holder for one ViewLevelPath, set at construction or later.
 */
package app.utils.docsview;

class PathHolder {
    public PathHolder(ViewLevelPath path) {
        this.path = path;
    }
    public PathHolder () {}
    
    public ViewLevelPath path;
}
