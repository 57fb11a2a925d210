/*
 * Adapts a PageFactory to a JFace wizard page. The factory builds the contents when the page is
 * created. Visibility changes, Back and Next are handed to the owning WizardFlow. Each wrapper
 * keeps its own model copy and the state that led to it.
 */
package t3.eldanex.gui.wizard;

import com.google.common.base.Preconditions;

import java.io.Serializable;

import org.eclipse.jface.wizard.IWizardPage;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;

import t3.utils.gui.wizards.WizardPageBase;
import t3.utils.swt.GridDataBuilder;
import t3.utils.swt.LayoutFactory;

class PageWrapper extends WizardPageBase {
	final PageFactory pageFactory;
	final WizardFlow wizard;

	/**
	 * Null until createPageContents runs. setVisible and getTitle check this before using it.
	 */
	public PageController pageController = null;
	/**
	 * Null until the page becomes the start page or is first shown. WizardFlow uses the null to
	 * detect a first visit.
	 */
	public Serializable model = null;
	public WizardState state = null;

	PageWrapper(WizardFlow wizard, PageFactory pageFactory) {
		super("");
		Preconditions.checkNotNull(pageFactory);
		this.wizard = wizard;
		this.pageFactory = pageFactory;
	}

	@Override
	public void createPageContents(Composite parent) {
		Composite container = new Composite(parent, SWT.NONE);
		container.setLayout(LayoutFactory.create().numColumns(1).build());
		container.setLayoutData(GridDataBuilder.create().align(SWT.FILL, SWT.FILL).grab(true, true).build());

		this.pageController = this.pageFactory.createPage(this.wizard.input, container, this.wizard.callbacks);
		setTitle(this.pageController.getTitle());

		container.layout(true, true);
		setControl(container);
	}

	@Override
	public void setVisible(boolean visible) {
		if (this.pageController != null) {
			if (visible) {
				// Hiding saves at once, while showing is posted to run later. So the page being
				// left has saved its values before pageShown copies its model into the new page.
				Display.getDefault().asyncExec(() -> this.wizard.pageShown(this));
			} else {
				this.wizard.pageHidden(this);
			}
		}
		super.setVisible(visible);
	}

	@Override
	public String getTitle() {
		return this.pageController != null ? this.pageController.getTitle() : super.getTitle();
	}

	@Override
	public boolean isPageComplete() {
		// Always complete, so Next depends only on getNextPage returning a page and Finish on the
		// finish rules.
		return true;
	}

	@Override
	public IWizardPage getPreviousPage() {
		return this.wizard.getPreviousPage(this);
	}

	@Override
	public IWizardPage getNextPage() {
		return this.wizard.getNextPage(this);
	}

	@Override
	public String toString() {
		return this.pageFactory + "";
	}
}
