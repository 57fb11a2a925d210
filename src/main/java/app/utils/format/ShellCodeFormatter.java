/*
 * Formats mongo shell code with a TypeScript formatter while keeping the caret in step with the
 * text. formatShellCommand passes a (code, caret index) pair through four steps. First it prefixes
 * a leading object literal with an assignment so it parses as an expression. Then it hides shell
 * helper statements inside marker comments before formatting. After formatting it restores those
 * statements and removes the assignment prefix. formatInEditor runs this on an editor's text and
 * caret, and falls back to replacing the whole text.
 */
package app.utils.format;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.commons.math3.util.Pair;
import org.eclipse.jface.text.BadLocationException;
import org.eclipse.swt.custom.StyledText;
import org.pmw.tinylog.Logger;

import app.utils.gui.CodeEditorHelper;
import t3.utils.shell.parse.ShellParser;
import t3.utils.shell.parse.ShellToken;
import t3.utils.editor.code.CodeEditor;

public class ShellCodeFormatter {

  private final TypeScriptFormatter formatter;
  /**
   * The reluctant group stops at the first closing comment marker, so several wrapped helpers in
   * one text are each matched on their own.
   */
  private static final Pattern WRAPPER_PATTERN = Pattern.compile("/\\* __3t_mongo_shell_helper_wrapper__ (?<initialCommand>.*?) \\*/");

  private final CodeEditorHelper editorHelper;

  public ShellCodeFormatter() {
    formatter = new TypeScriptFormatter();
    editorHelper = new CodeEditorHelper();
  }

  /**
   * If applyFormattedText returns false or throws BadLocationException, the finally block still
   * runs, even after the return in the catch. It then replaces the whole text and moves the caret.
   * Redraw is re-enabled on every path.
   */
  public void formatInEditor(final CodeEditor editor) {
    final StyledText ed = editor.getSourceViewer().getTextWidget();
    // Both parts of the pair are null when the TypeScript formatter produced nothing, so the null
    // checks below are needed.
    final Pair formattedCodeAndIndex = formatShellCommand(editor.getText(), ed.getCaretOffset());
    String formattedCode = (String) formattedCodeAndIndex.getFirst();
    Integer newIndex = (Integer) formattedCodeAndIndex.getSecond();
    boolean sucess = false;
    try {
      sucess = this.editorHelper.applyFormattedText(editor, formattedCode);
    } catch (BadLocationException e) {
      Logger.warn(e, "Exception during format code");
      return;
    } finally {
      if (!sucess) {
        if (formattedCode != null) {
          // When formattedCode is null the editor text is left as it was.
          editor.setText(formattedCode);
        }
        if (null != newIndex) {
          ed.setCaretOffset(newIndex);
        }
        // Passing a single offset collapses any selection onto the caret.
        ed.setSelection(ed.getCaretOffset());
      }
      editor.setRedraw(true);
    }
  }

  /**
   * Returns a Pair(null, null) when formatting fails. Example: "{a:1}" with index 3 becomes
   * "__3t_object_literal_wrapper__ = {a:1}" with index 35, since the prefix is 32 characters.
   * After formatting, unwrapObjectLiteral cuts everything before the first "{" and takes that many
   * characters off the index.
   */
  public Pair formatShellCommand(final String code, final int index) {
    final Pair wrappedObjectLiteralCode = wrapObjectLiteral(code, index);
    final Pair wrappedShellCode = wrapShellHelpers((String) wrappedObjectLiteralCode.getFirst(), (Integer) wrappedObjectLiteralCode.getSecond());
    final Pair formattedCodeAndIndex = formatter.formatCode((String) wrappedShellCode.getFirst(), (Integer) wrappedShellCode.getSecond());
    final Pair unwrappedPair;
    if (formattedCodeAndIndex != null) {
      final Pair pairWithoutComments = stripWrapperComments((String) formattedCodeAndIndex.getFirst(), (Integer) formattedCodeAndIndex.getSecond());
      unwrappedPair = unwrapObjectLiteral((String) pairWithoutComments.getFirst(), (Integer) pairWithoutComments.getSecond());
    } else {
      unwrappedPair = new Pair(null, null);
    }
    return unwrappedPair;
  }

  private static Pair wrapObjectLiteral(final String code, final int index) {
    String wrappedCode = code;
    int newIndex = index;
    // The check uses the trimmed code, so leading whitespace before "{" still triggers wrapping.
    // The prefix goes before that whitespace.
    if (code.trim().startsWith("{")) {
      final String variableDeclaration = "__3t_object_literal_wrapper__ = ";
      wrappedCode = variableDeclaration + code;
      newIndex += variableDeclaration.length();
    }
    return new Pair(wrappedCode, newIndex);
  }

  private static Pair unwrapObjectLiteral(final String code, final int index) {
    String wrappedCode = code;
    int newIndex = index;
    if (code.trim().startsWith("__3t_object_literal_wrapper__")) {
      // Everything before the first "{" is removed, including the wrapper name and the " = ". The
      // index moves back by the same count.
      int firstOpenCurly = code.indexOf("{");
      wrappedCode = code.substring(firstOpenCurly);
      newIndex -= firstOpenCurly;
    }
    return new Pair(wrappedCode, newIndex);
  }

  /**
   * Relies on getStatements returning tokens in ascending, non-overlapping order, because the text
   * between tokens is copied from the previous end to the next start. The index is returned as
   * given.
   */
  private static Pair wrapShellHelpers(final String code, final int index) {
    final ShellParser parser = ShellParser.parse(code, true);
    final StringBuilder codeBuffer = new StringBuilder();
    int tokenEnd = 0;
    for (ShellToken token : parser.getStatements()) {
      final int tokenStart = token.getStart();
      final int tokenEndOffset = token.getEnd();
      // tokenEnd starts at 0, so text before the first statement is copied as well.
      codeBuffer.append(code, tokenEnd, tokenStart);
      final String tokenString = code.substring(tokenStart, tokenEndOffset);
      if (ShellParser.isShellHelper(tokenString) || ShellParser.isShellHelperCommand(tokenString)) {
        codeBuffer.append(String.format("/* __3t_mongo_shell_helper_wrapper__ %s */", tokenString));
      } else {
        codeBuffer.append(tokenString);
      }
      tokenEnd = tokenEndOffset;
    }
    // Copies whatever follows the last statement, or the whole code when there are no statements.
    codeBuffer.append(code, tokenEnd, code.length());
    return new Pair(codeBuffer.toString(), index);
  }

  /**
   * Replaces each marker comment with the captured command text, leaving the rest of the code and
   * the index as given.
   */
  private static Pair stripWrapperComments(final String code, final int index) {
    final StringBuilder buffer = new StringBuilder();
    final Matcher matcher = WRAPPER_PATTERN.matcher(code);
    while (matcher.find()) {
      matcher.appendReplacement(buffer, "${initialCommand}");
    }
    matcher.appendTail(buffer);
    return new Pair(buffer.toString(), index);
  }

}
