package t3.utils.lang.analysis.context;

/**
 * What a script editor works against besides its text: the shell session behind it, whose views
 * (see {@code t3.utils.shell.engine.view.OutputView}) stand for it.
 */
public interface EditorContext {
}
