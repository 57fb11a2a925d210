/*
 * Collects a tutorial view's settings through chained setters that each return the builder, then
 * passes itself to the TutorialView constructor in build. The parent, owner and title are fixed at
 * construction. The subtitle, note and origin stay null unless set, and steps start as an empty
 * list.
 */
package t3.utils.tutorial;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.eclipse.swt.widgets.Composite;

public class TutorialViewBuilder {
    final Composite parent;
    final Tutorial owner;
    final String title;
    String subtitle;
    String note;
    List steps = new ArrayList();
    String origin;

    TutorialViewBuilder(Composite parent, Tutorial owner, String title) {
        this.parent = parent;
        this.owner = owner;
        this.title = title;
    }

    public TutorialViewBuilder subtitle(String subtitle) {
        this.subtitle = subtitle;
        return this;
    }

    public TutorialViewBuilder note(String note) {
        this.note = note;
        return this;
    }

    public TutorialViewBuilder steps(TutorialStep... steps) {
        // Stream.toList gives an unmodifiable list, and a second call replaces the steps rather
        // than appending to them.
        this.steps = Arrays.stream(steps).toList();
        return this;
    }

    public TutorialViewBuilder origin(String origin) {
        this.origin = origin;
        return this;
    }

    public TutorialView build() {
        return new TutorialView(this);
    }
}
