/*
 * Formats code through a TypeScript context taken lazily from the shared engine, using the print
 * width from the app settings. It returns the formatted code with the shifted caret index, or null
 * when no context could be created or formatting throws.
 */
package app.utils.format;

import org.apache.commons.math3.util.Pair;
import org.pmw.tinylog.Logger;

import t3.utils.store.AppSettings;
import t3.utils.typescript.TypeScriptContext;
import t3.utils.typescript.TypeScriptEngine;
import t3.utils.typescript.TypeScriptException;

public class TypeScriptFormatter {

  private TypeScriptContext context;

  public TypeScriptFormatter() {
    getContext();
  }

  /**
   * If context creation throws, the field stays null and creation is tried again on the next call.
   */
  private TypeScriptContext getContext() {
    if (null == context) {
      final TypeScriptEngine engine = TypeScriptEngine.getInstance();
      try {
        context = engine.createContext();
      } catch (TypeScriptException e) {
        // Leave the context unset; formatting is then skipped
      }
    }
    return context;
  }

  public Pair formatCode(final String code, final Integer index) {
    TypeScriptContext context = getContext();
    if (null == context) {
      return null;
    }
    try {
      // A trailing space is added before formatting and stripped again below.
      context.setCode(code + " ");
      final int printWidth = AppSettings.getInstance().getPrintWidth();
      final Pair formattedCodeAndIndex = context.format(index, printWidth);
      String formattedCode = (String) formattedCodeAndIndex.getFirst();
      int newIndex = (Integer) formattedCodeAndIndex.getSecond();
      if (formattedCode.endsWith(" ")) {
        // A caret at the very end would point past the shortened string. For example, "a " with
        // index 2 becomes "a" with index 1.
        if (newIndex == formattedCode.length()) {
          newIndex--;
        }
        formattedCode = formattedCode.substring(0, formattedCode.length() - 1);
      }
      // Keep the index off the middle of a CRLF pair
      if (newIndex > 0
              && newIndex < formattedCode.length()
              && formattedCode.charAt(newIndex - 1) == '\r'
              && formattedCode.charAt(newIndex) == '\n') {
        newIndex--;
      }
      return new Pair(formattedCode, newIndex);
    } catch (TypeScriptException e) {
      Logger.error(e, "Exception while formatting code with TypeScript");
    }
    return null;
  }
}
