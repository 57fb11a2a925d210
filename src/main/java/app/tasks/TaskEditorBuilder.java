/*
 * Collects settings for a TaskEditorContainer through chained setters and passes them all to its
 * constructor in build(). Callbacks that have defaults start as always-true checks or no-op
 * lambdas, so a caller only overrides what differs. Identity, title, shell, handlers and lifecycle
 * runnables start null. The builder holds no other state, so calling build() twice passes the same
 * callback objects to both containers.
 */
package app.tasks;

import java.util.ArrayList;
import java.util.UUID;
import java.util.function.BiFunction;
import java.util.function.Consumer;
import java.util.function.Function;
import java.util.function.Supplier;

import org.eclipse.swt.widgets.Shell;

import t3.utils.ar.tabs.TabReferenceHolder;
import app.task.TaskHandle;

/**
 * Fluent builder for TaskEditorContainer. Every setter returns this so calls can chain, and build()
 * accepts any subset of settings. Fields with no default are passed as null when unset.
 */
public class TaskEditorBuilder {

  private UUID taskId;
  private UUID parentId;
  private String title;
  private ScheduledTask source;
  private Supplier titleSupplier;
  private Supplier iconSupplier;
  /**
   * The default makes a fresh ArrayList on each get(), so each call yields its own list.
   */
  private Supplier childrenFactory = ArrayList::new;
  private Shell shell;
  private BiFunction actionHandler;
  private Consumer clickHandler;
  private Runnable onDispose;

  /**
   * Check suppliers default to returning true, so an unset check never blocks enabling, showing,
   * editing or selecting.
   */
  private Supplier enabledCheck = () -> true;
  /**
   * menuHandler and validator default to null rather than a no-op.
   */
  private Function menuHandler = null;
  private Runnable onRefresh = () -> {};
  private Supplier visibleCheck = () -> true;
  private Supplier editableCheck = () -> true;
  private Supplier selectableCheck = () -> true;
  /**
   * This is the only check that defaults to false, so items are not deletable unless a supplier is
   * set.
   */
  private Supplier deletableCheck = () -> false;
  private TabReferenceHolder validator = null;
  /**
   * The default filter ignores its argument and returns true for every input.
   */
  private Function filter = new Function<Boolean,Boolean>() { public Boolean apply(Boolean changes)  { return true; }};
  /**
   * The lifecycle hooks stay null unless they are set.
   */
  private Runnable onStart;
  private Runnable onFinish;
  private Runnable onClose;

  public TaskEditorBuilder() {
    // defaults already set
  }

  public TaskEditorBuilder setTaskId(UUID taskId) {
    this.taskId = taskId;
    return this;
  }
  
  public TaskEditorBuilder setParentId(UUID parentId) {
    this.parentId = parentId;
    return this;
  }
  
  public TaskEditorBuilder setTitle(String title) {
    this.title = title;
    return this;
  }
  
  public TaskEditorBuilder setTitleSupplier(Supplier titleSupplier) {
    this.titleSupplier = titleSupplier;
    return this;
  }
  
  public TaskEditorBuilder setSource(ScheduledTask source) {
    this.source = source;
    return this;
  }

  public TaskEditorBuilder setIconSupplier(Supplier iconSupplier) {
    this.iconSupplier = iconSupplier;
    return this;
  }

  /**
   * Both the title and icon fields end up referring to this one supplier.
   */
  public TaskEditorBuilder setTitleAndIcon(Supplier supplier) {
    this.setTitleSupplier(supplier)
      .setIconSupplier(supplier);
    return this;
  }

  public TaskEditorBuilder setShell(Shell shell) {
    this.shell = shell;
    return this;
  }

  /**
   * The field is a raw type, so the generic parameters here only constrain callers.
   */
  public TaskEditorBuilder setActionHandler(BiFunction<String, Boolean, ?> actionHandler) {
    this.actionHandler = actionHandler;
    return this;
  }

  public TaskEditorBuilder setClickHandler(Consumer<TaskHandle> clickHandler) {
    this.clickHandler = clickHandler;
    return this;
  }

  public TaskEditorBuilder setOnDispose(Runnable onDispose) {
    this.onDispose = onDispose;
    return this;
  }

  public TaskEditorBuilder setEnabledCheck(Supplier enabledCheck) {
    this.enabledCheck = enabledCheck;
    return this;
  }
  
  public TaskEditorBuilder setMenuHandler(Function menuHandler) {
    this.menuHandler = menuHandler;
    return this;
  }
  
  public TaskEditorBuilder setOnRefresh(Runnable onRefresh) {
    this.onRefresh = onRefresh;
    return this;
  }
  
  public TaskEditorBuilder setVisibleCheck(Supplier visibleCheck) {
    this.visibleCheck = visibleCheck;
    return this;
  }
  
  public TaskEditorBuilder setEditableCheck(Supplier editableCheck) {
    this.editableCheck = editableCheck;
    return this;
  }
  
  public TaskEditorBuilder setDeletableCheck(Supplier deletableCheck) {
    this.deletableCheck = deletableCheck;
    return this;
  }
  
  public TaskEditorBuilder setChildrenFactory(Supplier childrenFactory) {
    this.childrenFactory = childrenFactory;
    return this;
  }
  
  public TaskEditorBuilder setSelectableCheck(Supplier selectableCheck) {
    this.selectableCheck = selectableCheck;
    return this;
  }
  
  public TaskEditorBuilder setValidator(TabReferenceHolder validator) {
    this.validator = validator;
    return this;
  }
  
  public TaskEditorBuilder setFilter(Function<Boolean, Boolean> filter) {
    this.filter= filter;
    return this;
  }
  
  public TaskEditorBuilder setOnStart(Runnable onStart) {
    this.onStart = onStart;
    return this;
  }
  
  public TaskEditorBuilder setOnFinish(Runnable onFinish) {
    this.onFinish = onFinish;
    return this;
  }
  
  public TaskEditorBuilder setOnClose(Runnable onClose) {
    this.onClose = onClose;
    return this;
  }
  
  /**
   * Arguments follow the container constructor's positional order, not the field order. Swapping
   * two entries of the same type, such as the Supplier checks or the Runnables, would still
   * compile but would mix them up.
   */
  public TaskEditorContainer build() {
    return new TaskEditorContainer(taskId, parentId, title, source, enabledCheck, titleSupplier, visibleCheck,
        iconSupplier, childrenFactory, editableCheck, selectableCheck, shell, actionHandler, menuHandler, clickHandler,
        onDispose, onRefresh, deletableCheck, validator, filter, onFinish, onStart, onClose);
  }

}
