package t3.utils.export.connection2;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;

/**
 * The page size field: an editable combo offering the {@link PageSize} values, which takes one to
 * three digits ({@link SmallIntVerifier}).
 */
class PageSizeCombo {

    final Combo combo;

    PageSizeCombo(Composite parent) {
        combo = new Combo(parent, SWT.DROP_DOWN);
        for (PageSize size : PageSize.values()) {
            combo.add(size.getSizeAsString());
        }
        combo.select(PageSize.getDefaultSize().getIndex());
        combo.addVerifyListener(new SmallIntVerifier(this));
    }
}
