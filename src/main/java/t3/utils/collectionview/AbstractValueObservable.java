/*
 * Holds a named value and a set of listeners, and tells the listeners about name, value, list,
 * commit and close events. Each notification is wrapped in a Runnable that loops over the
 * listeners, and that Runnable is handed to the dispatcher; by default the dispatcher runs it at
 * once on the calling thread. Every public method locks on the instance, so a dispatcher that runs
 * the Runnable later does so without that lock. notifyValueAndClose sends a commit event only when
 * the value is non-null, and then always sends the closed event.
 */
package t3.utils.collectionview;

import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.function.Consumer;

public abstract class AbstractValueObservable implements ValueObservable {
	
	/**
	 * A HashSet, so adding the same listener twice keeps only one copy and the notification order
	 * is not defined.
	 */
	private Set listeners = new HashSet();
	
	private Object value;
	private String name;
	private Consumer dispatcher;
	
	public AbstractValueObservable() {
		setDispatcher(null);
	}
	
	/**
	 * A null argument installs a dispatcher that runs each Runnable directly, so dispatcher is
	 * never null once the constructor has run.
	 */
	final synchronized void setDispatcher(Consumer dispatcher) {
		this.dispatcher = dispatcher;
		if (this.dispatcher == null)
			this.dispatcher = observable -> ((Runnable) observable).run();
	}
	
	@Override
	public final synchronized void addListener(ValueListener listener) {
		listeners.add(listener);
	}
	
	@Override
	public final synchronized String getName() {
		return name;
	}
	
	@Override
	public final synchronized void notifyListChanged(List list) {
		dispatcher.accept((Runnable) () -> listeners.forEach(listener -> ((ValueListener) listener).onListChanged(list)));
	}
	
	@Override
	public final synchronized void setName(String name) {
		this.name = name;
		notifyNameChanged();
	}
	
	public final synchronized void notifyNameChanged() {
		dispatcher.accept((Runnable) () -> listeners.forEach(listener -> ((ValueListener) listener).onNameChanged()));
	}
	
	@Override
	public final synchronized void setValue(Object value) {
		this.value = value;
		dispatcher.accept((Runnable) () -> listeners.forEach(listener -> ((ValueListener) listener).onValueChanged()));
	}
	
	@Override
	public final synchronized Object getValue() {
		return value;
	}
	
	final synchronized void notifyValueAndClose() {
		if (getValue() != null) {
			// The value handed to listeners is read again when the Runnable runs, not at the null
			// check above.
			dispatcher.accept((Runnable) () -> listeners.forEach(l -> ((ValueListener) l).onValueCommitted(getValue())));
		}
		close();
	}
	
	public final synchronized void close() {
		dispatcher.accept((Runnable) () -> listeners.forEach(listener -> ((ValueListener) listener).onClosed()));
	}
	
}
