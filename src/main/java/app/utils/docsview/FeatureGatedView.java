/*
 * Puts a feature gate in front of the base documents view. Each lifecycle, refresh, edit-mode and
 * layout call overridden here reaches the base class only when the configured feature passes a
 * check made with the view's shell. With no feature configured, every call passes straight
 * through. A blocked call does nothing, and a blocked fetchRange returns 0.
 */
package app.utils.docsview;

import org.eclipse.swt.widgets.Composite;

import app.utils.AppFeature;
import app.utils.AppInfo;
import app.utils.ValueFormatter;
import t3.utils.collectionview.ViewActions;

public abstract class FeatureGatedView extends BaseDocsView {
    /**
     * The feature this view depends on. Null turns the gating off entirely.
     */
    private final AppFeature appFeature;
    protected FeatureGatedView(Composite parent, int style, ViewActions queryActions, AppFeature appFeature) {
        super(parent, style, queryActions);
        this.appFeature = appFeature;
    }

    protected FeatureGatedView(Composite parent, int style, ViewActions queryActions, ValueFormatter formatter, AppFeature appFeature) {
        super(parent, style, queryActions, formatter);
        this.appFeature = appFeature;
    }

    /**
     * Evaluated again on every gated call, so a change in the feature's status takes effect on the
     * next call. The shell is handed to AppInfo.checkFeature together with the feature.
     */
    protected boolean isShellFeatureAllowed() {
        return appFeature == null || AppInfo.checkFeature(getShell(),appFeature);
    }

    /**
     * Unlike the shell check, this asks AppInfo.hasFeature with only the feature. None of the
     * overrides in this class use it.
     */
    protected boolean isFeatureLicensed() {
        return appFeature == null || AppInfo.hasFeature(appFeature);
    }
    
    /**
     * When gated off, this reports 0 instead of delegating, so callers see nothing fetched.
     * Otherwise bytes and wait go to the base method unchanged.
     */
    @Override
    protected int fetchRange(int bytes, int wait) {
        if (isShellFeatureAllowed()) {
            return super.fetchRange(bytes, wait);
        }
        return 0;
    }

    @Override
    public void moveToRange(int start, int end) {
        if (isShellFeatureAllowed()) {
            super.moveToRange(start, end);
        }
    }

    @Override
    protected void collapseAll(boolean force) {
        if (isShellFeatureAllowed()) {
            super.collapseAll(force);
        }
    }

    /**
     * Refresh is gated like the callbacks, so a failed check leaves the displayed content exactly
     * as it was.
     */
    @Override
    public void refresh() {
        if (isShellFeatureAllowed()) {
            super.refresh();
        }
    }

    @Override
    public void onRowAdded() {
        if (isShellFeatureAllowed()) {
            super.onRowAdded();
        }
    }

    @Override
    public void onSelectionCleared() {
        if (isShellFeatureAllowed()) {
            super.onSelectionCleared();
        }
    }

    @Override
    public void onRowRemoved() {
        if (isShellFeatureAllowed()) {
            super.onRowRemoved();
        }
    }

    @Override
    public void onCollapsed() {
        if (isShellFeatureAllowed()) {
            super.onCollapsed();
        }
    }

    @Override
    public void onViewActivated() {
        if (isShellFeatureAllowed()) {
            super.onViewActivated();
        }
    }

    @Override
    public void setReadOnly(boolean readOnly) {
        if (isShellFeatureAllowed()) {
            super.setReadOnly(readOnly);
        }
    }

    @Override
    public void setEditable(boolean disconnected) {
        if (isShellFeatureAllowed()) {
            super.setEditable(disconnected);
        }
    }

    @Override
    public void setWritable(boolean editable) {
        if (isShellFeatureAllowed()) {
            super.setWritable(editable);
        }
    }

    @Override
    public void onColumnAdded() {
        if (isShellFeatureAllowed()) {
            super.onColumnAdded();
        }
    }

    @Override
    public void onColumnChanged() {
        if (isShellFeatureAllowed()) {
            super.onColumnChanged();
        }
    }

    @Override
    public void onScroll() {
        if (isShellFeatureAllowed()) {
            super.onScroll();
        }
    }

    @Override
    public void onSortChanged() {
        if (isShellFeatureAllowed()) {
            super.onSortChanged();
        }
    }

    @Override
    public void onFilterChanged() {
        if (isShellFeatureAllowed()) {
            super.onFilterChanged();
        }
    }

    @Override
    public void onClear() {
        if (isShellFeatureAllowed()) {
            super.onClear();
        }
    }

    /**
     * Disposal is gated as well, so when the check fails the base onDispose never runs for this
     * view.
     */
    @Override
    public void onDispose() {
        if (isShellFeatureAllowed()) {
            super.onDispose();
        }
    }

    @Override
    public void onDataChanged() {
        if (isShellFeatureAllowed()) {
            super.onDataChanged();
        }
    }

    @Override
    public void onRefresh() {
        if (isShellFeatureAllowed()) {
            super.onRefresh();
        }
    }

    @Override
    public void updateLayout() {
        if (isShellFeatureAllowed()) {
            super.updateLayout();
        }
    }

    @Override
    public void onExpanded() {
        if (isShellFeatureAllowed()) {
            super.onExpanded();
        }
    }
}
