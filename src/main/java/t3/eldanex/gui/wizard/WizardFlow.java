/*
 * Runs a wizard driven by an enum of WizardState values. A state names an optional page factory
 * and a next state computed from the input and the model. The constructor creates one PageWrapper
 * per distinct factory, resolves the start page and opens the dialog. Next asks the state for the
 * following page. Back uses a history list of factories whose head is the current page. Each page
 * holds its own deep copy of the model, so going back restores its earlier values.
 */
package t3.eldanex.gui.wizard;

import com.google.common.base.Preconditions;
import com.oracle.truffle.js.runtime.SuppressFBWarnings;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.EnumSet;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

import org.eclipse.jface.wizard.IWizardContainer;

import t3.platform.AppContext;

public class WizardFlow {
	final Object input;
	/**
	 * One wrapper per distinct factory. Lookups rely on getPageFactory returning the same object
	 * on every call.
	 */
	final Map<PageFactory, PageWrapper> pageMap = new HashMap<>();
	final WizardWindow dialog;
	final WizardCallbacks callbacks;
	/**
	 * Factories of visited pages, newest first. Index 0 is the current page and index 1 is where
	 * Back goes.
	 */
	final List<PageFactory> history = new ArrayList<>();
	final String title;
	private final Enum startState;
	private final Serializable initialModel;
	private final WizardDialogAdapter dialogAdapter;
	/**
	 * Set only by performFinish, or by a start state that resolves directly to a final state
	 * without a page.
	 */
	Enum resultState;

	Serializable resultModel;

	public WizardFlow(String title, Object input, Enum startState, Serializable initialModel) {
		this(title, input, startState, initialModel, defaultWidth(), defaultHeight());
	}

	public WizardFlow(String title, Object input, Enum startState, Serializable initialModel, int width, int height) {
		this.input = input;

		Preconditions.checkNotNull(startState);
		Preconditions.checkNotNull(initialModel);
		Preconditions.checkNotNull(title);

		this.title = title;
		this.startState = startState;
		// The model is copied at once, so later changes by the caller do not reach the wizard.
		this.initialModel = deepCopy(initialModel);
		// Every constant of the start state's enum must be a WizardState, or the cast throws.
		// States without a factory are skipped, and a factory shared by several states gets one
		// wrapper.
		EnumSet.allOf(startState.getDeclaringClass())
				.stream()
				.map(State -> {
					if (((WizardState) State)
							.getPageFactory() != ((WizardState) State)
									.getPageFactory()) {
						throw new IllegalArgumentException(
								"The page provider needs to map to the same object instance each time the getter is called!");
					}
					return (((WizardState) State)
							.getPageFactory());
				})
				.filter(Objects::nonNull)
				.distinct()
				.forEach(pageFactory -> this.pageMap.put((PageFactory) pageFactory, new PageWrapper(this, (PageFactory) pageFactory)));
		this.callbacks = new WizardActions(this);
		this.dialogAdapter = new WizardDialogAdapter(this);
		this.dialog = new WizardWindow(this, this.dialogAdapter, width, height);
		// The dialog opens only when a start page was found. Otherwise the constructor returns
		// without showing anything.
		if (initStartPage()) {
			this.dialog.open();
		}
	}

	private static int defaultWidth() {
		return 850;
	}

	private static int defaultHeight() {
		final int defaultHeight;
		// On Linux the default dialog height is 605 instead of 525, before WizardWindow applies UI
		// scaling.
		defaultHeight = AppContext.getSystemEnvironment().isLinux() ? 605 : 525;
		return defaultHeight;
	}

	/**
	 * Uses the start state if it has a page. Otherwise it follows transitions from it. It returns
	 * false when no page is reached, and a pageless final state then records the initial model as
	 * the result.
	 */
	private boolean initStartPage() {
		final WizardState stateToDisplay;
		final PageWrapper pageToDisplay;
		if (getPage((WizardState) this.startState) != null) {
			stateToDisplay = (WizardState) this.startState;
			pageToDisplay = getPage((WizardState) this.startState);
		} else {
			stateToDisplay = resolveState((WizardState) this.startState, this.initialModel);
			if (stateToDisplay == null) {
				return false;
			}
			pageToDisplay = this.pageMap.get(stateToDisplay.getPageFactory());
			if (pageToDisplay == null) {
				// a final state without a page finishes the wizard without showing it
				if (stateToDisplay.isFinalState()) {
					this.resultModel = this.initialModel;
					this.resultState = (Enum) stateToDisplay;
				}
				return false;
			}
		}
		// The start page gets its own copy, so edits on it never touch initialModel.
		pageToDisplay.model = deepCopy(this.initialModel);
		pageToDisplay.state = stateToDisplay;
		this.history.add(0, pageToDisplay.pageFactory);
		return true;
	}

	/**
	 * Resolves forward from the current page's state using the values currently entered, because
	 * resolveState saves the controller into a copy first. It returns null when the page has no
	 * model yet or no page is reached.
	 */
	final WizardState currentState() {
		PageWrapper page = this.pageMap.get(this.history.get(0));
		if (page.model != null) {
			return resolveValidState(page.state, page.model);
		}
		return null;
	}

	private PageWrapper getPage(WizardState q) {
		return q.getPageFactory() == null ? null : this.pageMap.get(q.getPageFactory());
	}

	private WizardState getState(PageWrapper v) {
		WizardState p;
		if (v.model == null || v.state == null) {
			p = null;
		} else {
			p = resolveValidState(v.state, v.model);
		}
		return p;
	}

	// Follows the state transitions until a final state or a state with a page is reached.
	private WizardState resolveState(WizardState p, Serializable model) {
		// Works on a copy, so saving the visible page's values here leaves the page's stored model
		// unchanged.
		model = deepCopy(model);
		// Example: state A has a page and leads to B, which has none, and B leads to C, which has
		// a page. Starting at A, the loop saves A's values, passes through B and returns C.
		for (WizardState q = p; ; ) {
			if (getPage(q) != null) {
				PageController controller = getPage(q).pageController;
				// The controller is null if the page's contents were never created. Its values are
				// then not saved.
				if (controller != null) {
					controller.save(model);
				}
			}
			if (!q.isFinalState()) {
				final WizardState qTemp = q.nextState(this.input, model);
				// A null next state, or one equal to the current state, stops resolution with
				// null.
				if (qTemp == null || qTemp == q) {
					return null;
				}
				q = qTemp;
			} else {
				return q;
			}
			if (q.getPageFactory() == null) {
				continue;
			}
			// A factory missing from pageMap means a state outside the start enum, or a getter
			// returning a new object.
			if (!this.pageMap.containsKey(q.getPageFactory())) {
				throw new IllegalStateException(
						"State '" + q + "' does refer to unknown page '" + q.getPageFactory() + "'.");
			}
			return q;
		}
	}

	/**
	 * Unlike resolveState, this also returns null for a final state without a page, so callers get
	 * only states that can be displayed.
	 */
	private WizardState resolveValidState(WizardState p, Serializable model) {
		Preconditions.checkNotNull(p);
		Preconditions.checkNotNull(model);
		WizardState q = resolveState(p, model);
		if (q == null) {
			return null;
		}
		return getPage(q) == null ? null : q;
	}

	@SuppressFBWarnings(value="OBJECT_DESERIALIZATION", justification = "Object deserialization is only used for internal models")
	private Serializable deepCopy(Serializable obj) {
		try {
			ByteArrayOutputStream buffer = new ByteArrayOutputStream();
			new ObjectOutputStream(buffer).writeObject(obj);
			return (Serializable) new ObjectInputStream(new ByteArrayInputStream(buffer.toByteArray())).readObject();
		} catch (Exception ex) {
			throw new IllegalStateException("Could not serialize model.", ex);
		}
	}

	/**
	 * The next page is the page of the state that the entered values lead to. Null leaves JFace
	 * with no next page.
	 */
	final PageWrapper getNextPage(PageWrapper v) {
		WizardState state = getState(v);
		if (state == null) {
			return null;
		}
		return getPage(state);
	}

	/**
	 * With only the start page in history there is no previous page.
	 */
	final PageWrapper getPreviousPage(PageWrapper v) {
		if (this.history.size() < 2) {
			return null;
		}
		return this.pageMap.get(this.history.get(1));
	}

	/**
	 * Saves the page's entries into its own model before another page copies that model in
	 * pageShown.
	 */
	final void pageHidden(PageWrapper v) {
		if (v.model != null) {
			v.pageController.save(v.model);
		}
	}

	/**
	 * There are three cases. If v is history[1], Back was pressed and the head is dropped. If v
	 * differs from the head, Next led here, so v takes the current page's resolved state and a
	 * model copy and is pushed. If v is already the head, it only reloads.
	 */
	final void pageShown(PageWrapper v) {
		PageWrapper current = this.pageMap.get(this.history.get(0));
		if (getPreviousPage(current) == v) {
			this.history.remove(0);
		} else if (this.history.get(0) != v.pageFactory) {
			boolean firstTime = v.model == null;
			v.state = getState(current);
			v.model = deepCopy(current.model);
			// On a revisit, the page writes its earlier entries over the copied model before load,
			// so those entries win over values carried from the previous page.
			if (!firstTime) {
				v.pageController.save(v.model);
			}
			this.history.add(0, v.pageFactory);
		}
		v.pageController.load(v.model);
		v.setDescription(v.getDescription());
		this.callbacks.refresh();
	}

	public Enum getResultState() {
		return this.resultState;
	}

	public Serializable getResultModel() {
		// Returns a copy, so callers cannot change the stored result. Before any result exists,
		// this returns null.
		return deepCopy(this.resultModel);
	}

	final void refresh() {
		// The container is null until the wizard is placed in a dialog, and refresh then does
		// nothing.
		IWizardContainer container = this.dialogAdapter.getContainer();
		if (container != null) {
			container.updateButtons();
			container.updateMessage();
			container.updateTitleBar();
		}
	}
}
