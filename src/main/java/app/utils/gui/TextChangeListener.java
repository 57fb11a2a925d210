package app.utils.gui;

/** Told when a text field's text changed. */
@FunctionalInterface
public interface TextChangeListener extends ChangeListener {
}
