package app.utils.connman;

import java.util.function.Consumer;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

import t3.utils.swt.UiThread;

/**
 * Invokes the specified action asynchronously, unless the owner's control
 * has been disposed by then.
 */
class AsyncSelectionListener extends SelectionAdapter {
  /**
   * Constructs a new instance with the specified owner and action.
   *
   * @param owner  the owner widget
   * @param action the action to perform
   */
  AsyncSelectionListener(FloatingWindow owner, Consumer action) {
    this.owner = owner;
    this.action = action;
  }

  @Override
  public void widgetSelected(SelectionEvent e) {
    // Captured now so the deferred task uses the action held at selection time.
    Consumer action = this.action;
    
    UiThread.asyncExec(() -> {
      // By the time the task runs the control may be gone, so the action is skipped then.
      if (!UiThread.isDisposed(owner.control)) {
        action.accept(e);
      }
    });
  }

  /** the owner */
  final FloatingWindow owner;

  /** the action to perform asynchronously */
  final Consumer action;
}
