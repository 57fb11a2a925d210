package app.tasks;

import java.util.List;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.ControlAdapter;
import org.eclipse.swt.events.ControlEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.MenuItem;
import org.eclipse.swt.widgets.ToolBar;
import org.eclipse.swt.widgets.ToolItem;

import t3.tasks.editor.ToolAction;
import t3.utils.gui.icons.IconKey;
import t3.utils.gui.icons.IconManager;

/**
 * The tool bar of a task editor: Run, Load task, Save task and Save task as (acting on the
 * editor's {@link TaskEditorContainer}), an optional Close button, then the editor's own actions. Built by
 * {@link ToolbarBuilder}.
 */
public class TaskEditorToolBar extends Composite {

    /** The task side of the editor, which the buttons act on. */
    final TaskEditorContainer taskContainer;
    private final ToolBar toolBar;
    /** The Save task drop-down button, under which {@link #menu} opens. */
    final ToolItem anchor;
    /** Save task, Save task as and Clear. */
    final Menu menu;

    /**
     * @param closable whether a Close button closes the editor
     * @param running whether a run is going on, which disables Run
     * @param hiddenClose leaves the Close button out even when closable (a compact bar)
     */
    public TaskEditorToolBar(Composite parent, int style, TaskEditorContainer container, boolean closable, String runLabel,
            boolean running, String tooltip, List items, List filters, boolean extraAction, boolean hiddenClose) {
        super(parent, style);
        this.taskContainer = container;
        setLayout(new FillLayout());
        toolBar = new ToolBar(this, SWT.FLAT | SWT.RIGHT | SWT.WRAP);

        ToolItem run = addItem(runLabel, IconKey.Run);
        run.addSelectionListener(new ExecuteListener(this));
        run.setToolTipText(tooltip);
        run.setEnabled(!running);
        addItem("Load task", IconKey.OpenTask).addSelectionListener(new LoadTaskListener(this));
        anchor = new ToolItem(toolBar, SWT.DROP_DOWN);
        anchor.setText("Save task");
        anchor.setImage(IconManager.getIcon(IconKey.SaveAsTask));
        anchor.addSelectionListener(new DropdownSelectionListener(this));
        menu = new Menu(getShell(), SWT.POP_UP);
        MenuItem save = new MenuItem(menu, SWT.PUSH);
        save.setText("Save task");
        save.addSelectionListener(new SetFlagSelectionListener(this));
        MenuItem saveAs = new MenuItem(menu, SWT.PUSH);
        saveAs.setText("Save task as");
        saveAs.addSelectionListener(new StartTaskSelectionListener(this));
        MenuItem clear = new MenuItem(menu, SWT.PUSH);
        clear.setText("Clear (save as a new task)");
        clear.addSelectionListener(new ClearSelectionListener(this));
        addDisposeListener(e -> menu.dispose());
        if (closable && !hiddenClose) {
            addItem("Close", IconKey.ClosePanel)
                    .addSelectionListener(SelectionListener.widgetSelectedAdapter(e -> container.close(false)));
        }
        for (Object element : items) {
            ToolAction action = (ToolAction) element;
            if (action.isSeparator()) {
                new ToolItem(toolBar, SWT.SEPARATOR);
                continue;
            }
            ToolItem item = new ToolItem(toolBar, SWT.PUSH);
            item.setText(action.getLabel());
            item.setImage(action.getImage());
            item.addSelectionListener(new DelegatingSelectionListener(this, action));
        }
    }

    private ToolItem addItem(String text, IconKey icon) {
        ToolItem item = new ToolItem(toolBar, SWT.PUSH);
        item.setText(text);
        item.setImage(IconManager.getIcon(icon));
        return item;
    }

    /** The button with the given text, or null. */
    public ToolItem getItem(String text) {
        for (ToolItem item : toolBar.getItems()) {
            if (text.equals(item.getText())) {
                return item;
            }
        }
        return null;
    }

    /** Runs the action each time the bar changes size, as when its buttons wrap to a new row. */
    public void onResize(Runnable action) {
        addControlListener(new ControlAdapter() {
            @Override
            public void controlResized(ControlEvent e) {
                action.run();
            }
        });
    }
}
