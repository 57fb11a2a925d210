package app.tasks;

import java.util.Collections;
import java.util.List;

import org.eclipse.swt.widgets.Composite;

/**
 * Fluent builder for TaskEditorToolBar. The defaults are not closable, label "Run", no tooltip and empty
 * item and filter lists. running stays false because no method sets it.
 */
public class ToolbarBuilder {
    private boolean closable = false;
    private String runLabel = "Run";
    private boolean running = false;
    private String tooltip;
    private List items = Collections.emptyList();
    private List filters = Collections.emptyList();
    private boolean extraAction = false;
    private boolean hiddenClose = false;

    public ToolbarBuilder withHiddenClose() {
        this.hiddenClose = true;
        return this;
    }

    public ToolbarBuilder withClosable() {
        this.closable = true;
        return this;
    }

    public ToolbarBuilder setRunLabel(String runLabel) {
        this.runLabel = runLabel;
        return this;
    }

    public ToolbarBuilder setTooltip(String tooltip) {
        this.tooltip = tooltip;
        return this;
    }

    /**
     * The list is stored as given; passing null replaces the empty default.
     */
    public ToolbarBuilder setItems(List items) {
        this.items = items;
        return this;
    }

    public ToolbarBuilder setFilters(List filters) {
        this.filters = filters;
        return this;
    }

    public ToolbarBuilder withExtraAction() {
        this.extraAction = true;
        return this;
    }

    /**
     * Flags are passed by position, so this order must match the TaskEditorToolBar constructor.
     */
    public TaskEditorToolBar build(Composite parent, int style, TaskEditorContainer container) {
        return new TaskEditorToolBar(parent, style, container, closable, runLabel, running, tooltip, items, filters, extraAction, hiddenClose);
    }
}
