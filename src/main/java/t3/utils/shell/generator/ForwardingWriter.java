/*
 * Adapts an IndentingWriter so that all indentation state (level, last indent, indent stack, line
 * break and indent strings) lives in the wrapped delegate, while append writes text to the
 * caller's StringBuilder as given. Because every indentation call is passed through, indent
 * changes made through this wrapper are seen by the delegate, and the reverse.
 */
package t3.utils.shell.generator;

import java.util.ArrayList;

import t3.utils.codec.text.output.IndentingWriter;

/**
 * Writer that forwards indentation handling to an internal
 * {@link IndentingWriter}, while appending text straight
 * to the given builder.
 */
class ForwardingWriter extends IndentingWriter {

  /**
   * Holds all indentation state; every override except append reads or changes it.
   */
  private final IndentingWriter delegate;
  public ForwardingWriter(IndentingWriter delegate) {
    this.delegate = delegate;
  }

  @Override
  public String getLineBreak() {
    return delegate.getLineBreak();
  }

  @Override
  public String getIndentString() {
    return delegate.getIndentString();
  }

  @Override
  public void indent() {
    delegate.indent();
  }

  @Override
  public void outdent() {
    delegate.outdent();
  }

  @Override
  public void resetIndent() {
    delegate.resetIndent();
  }

  @Override
  public int getIndentLevel() {
    return delegate.getIndentLevel();
  }

  @Override
  public void setIndentLevel(int i) {
    delegate.setIndentLevel(i);
  }

  @Override
  public int getLastIndent() {
    return delegate.getLastIndent();
  }

  @Override
  public void setLastIndent(int i) {
    delegate.setLastIndent(i);
  }

  @Override
  public ArrayList getIndentStack() {
    return delegate.getIndentStack();
  }

  /**
   * Appends the text unchanged with no indent prefix; indentation comes only through the delegated
   * calls.
   */
  @Override
  public void append(StringBuilder writer, String toWrite) {
    writer.append(toWrite);
  }
}
