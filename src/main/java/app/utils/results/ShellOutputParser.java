package app.utils.results;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedList;
import java.util.List;
import java.util.function.BiConsumer;

import org.apache.commons.lang3.StringUtils;
import org.apache.commons.math3.util.Pair;
import org.pmw.tinylog.Logger;

import app.utils.connman.Connection2;
import t3.utils.codec.json.reader.JsonReader;
import t3.utils.codec.command.AggregateCommandInfo;
import t3.utils.codec.command.FindCommandInfo;
import t3.utils.codec.command.QueryCommand;
import t3.utils.codec.command.ShellCommand;
import t3.utils.codec.command.ShellOutput;
import app.utils.document.ArrayField;
import app.utils.document.Document2;
import app.utils.document.DocumentField;
import app.utils.document.ObjectField;
import t3.utils.jsoneditor.InvalidJsonException;

public class ShellOutputParser {

  private ShellOutputParser() {}

  /**
   * A redirect query takes priority over splitting the text. Any failure while building the
   * redirect is reported and falls back to a single raw text result.
   */
  public static List parseResults(
          final boolean expand,
          final ShellCommand shellCommand,
          final ShellOutput shellOutput,
          final Connection2 connection,
          final long maxResults,
          BiConsumer exceptionConsumer
  ) {
    if (shellOutput.getRedirectQuery() != null) {
      try {
        final QueryCommand queryCommand = shellOutput.getQueryCommand();
        if (queryCommand instanceof FindCommandInfo) {
          final FindCommandInfo findCommandInfo = (FindCommandInfo)queryCommand;
          return Collections.singletonList(new FindQueryRedirect(shellCommand, shellOutput, connection, findCommandInfo));
        } else if (queryCommand instanceof AggregateCommandInfo) {
          final AggregateCommandInfo aggregateCommandInfo = (AggregateCommandInfo) queryCommand;
          return Collections.singletonList(new AggregateQueryRedirect(shellCommand, shellOutput, connection, aggregateCommandInfo));
        }
      } catch (Exception e) {
        Logger.error("Encountered an error when executing the query in Query Assist: " + e.getMessage());
        exceptionConsumer.accept(
                "Error Parsing Query Results",
                "Encountered an error when executing the query with Query Assist: " + e.getMessage());
        return Collections.singletonList(new RawTextResult(shellOutput));
      }
    }
    // A redirect whose command is neither find nor aggregate also falls through to text splitting.
    return splitResults(expand, shellOutput, connection, maxResults);
  }

  /**
   * The first entry is always the raw text result, so maxResults counts only the parsed entries
   * after it.
   */
  public static List splitResults(boolean expand, ShellOutput shellOutput, Connection2 connection, long maxResults) {
    final List results = new ArrayList<>();
    results.add(new RawTextResult(shellOutput));
    String remainingText = shellOutput.getText().stripLeading();
    int index = 0;
    while (index < remainingText.length() && (results.size() - 1) < maxResults) {
      final Pair<Integer, Integer> range = findLineRange(remainingText, index);
      if (range == null) {
        break;
      }
      // A shell error line stays text: what it quotes is not read as documents.
      if (remainingText.startsWith("Error:", range.getFirst())) {
        index = range.getSecond();
        continue;
      }
      boolean isValue = false;
      final int lineStart = index;
      // Scans one line at a time; the index may jump past the line end when an array or a document
      // spans several lines.
      while (index < range.getSecond()) {
        final char c = remainingText.charAt(index);
        // Once any other character than whitespace or an opening bracket is seen, the line holds a value
        if (!Character.isWhitespace(c) && c != '[' && c != '{') {
          isValue = true;
        }
        // Check to see if we can parse it as an array
        final Pair<ArrayField, Integer> arrayRange = findArrayRange(remainingText, index);
        // A range ending at the start index means nothing was consumed, so the document parse is
        // tried instead.
        if (arrayRange != null && arrayRange.getSecond() != index) {
          // Move the index to the end of the array
          index = arrayRange.getSecond();
          // Expand the array if they requested it
          if (isValue) {
            if (expand) {
              final List documentList = toDocumentList(arrayRange.getFirst());
              if (documentList != null) {
                results.add(new CollectionResult(connection, documentList, shellOutput));
              }
            }
          } else {
            results.add(new ArrayResult(connection, arrayRange.getFirst(), shellOutput));
          }
        } else {
          // Check to see if we can parse it as a document
          Pair<Document2, Integer> documentRange = findDocumentRange(remainingText, index);
          if (documentRange != null) {
            // move the index to after the parsed range
            List documents = new LinkedList<>();
            do {
              index = documentRange.getSecond();
              // When expanding, the document is collected before the line end check
              if (expand) {
                Document2 doc = documentRange.getFirst();
                documents.add(doc);
              }
              // Stop when only whitespace follows the closing brace on this line
              if (isValue) {
                final int newLine = remainingText.indexOf("\n", index);
                // Only applies when a newline follows; on the last line, parsing goes on to look
                // for further documents.
                if (newLine > 0 && remainingText.substring(index, newLine).strip().isEmpty()) {
                  break;
                }
              }
              // Without expansion, the document is collected only when parsing continues
              if (!expand) {
                documents.add(documentRange.getFirst());
              }
              index++;
              // check to see if we can continue parsing documents
              documentRange = findDocumentRange(remainingText, index);
            } while (documentRange != null);

            // Add the set of documents to the list
            if (isValue) {
              if (expand) {
                results.add(new CollectionResult(connection, documents, shellOutput));
                // Skips one more character past the parsed documents before scanning resumes.
                index = index + 1;
              }
            } else {
              results.add(new CollectionResult(connection, documents, shellOutput));
            }
          } else {
            index++;
          }
        }
      }
      // No progress on this line means the same range would be found again
      if (index == lineStart) {
        break;
      }
    }
    return results;
  }

  // Used for when expanding documents from the results
  private static List toDocumentList(ArrayField arrayField) {
    if (arrayField == null) {
      return null;
    }
    final List documents = new LinkedList<>();
    for (final DocumentField element : arrayField.getChildren()) {
      if (element instanceof ObjectField) {
        final Document2 document = new Document2();
        ((ObjectField)element).getChildren().forEach(document::addField);
        documents.add(document);
      } else {
        return null;
      }
    }
    return documents;
  }

  /**
   * Returns the start and end of the line after the one containing index, with index 0 meaning the
   * first line. Without a trailing newline, the end is the last character.
   */
  private static Pair<Integer, Integer> findLineRange(String result, int index) {
    int newLine;
    if (index == 0) {
      newLine = 0;
    } else {
      newLine = result.indexOf("\n", index);
      if (newLine < 0) {
        return null;
      } else {
        // start after the new line
        newLine++;
      }
    }
    if (newLine >= result.length()) {
      return null;
    }
    int nextNewLine = result.indexOf("\n", newLine);
    if (nextNewLine < 0) {
      nextNewLine = result.length() - 1;
    }
    return new Pair<>(newLine, nextNewLine);
  }

  private static Pair<ArrayField, Integer> findArrayRange(String input, int startIndex) {
    if (StringUtils.isBlank(input)) {
      return null;
    }
    try {
      final JsonReader parser = new JsonReader();
      final Pair value = parser.readArray(input, startIndex, false);
      if (value.getSecond() == null) {
        return null;
      }
      // The reader's position is one past the closing bracket; minus one gives the bracket itself.
      return new Pair<>((ArrayField) value.getSecond(), (Integer) value.getFirst() - 1);
    } catch (InvalidJsonException e) {
      return null;
    }
  }

  private static Pair<Document2, Integer> findDocumentRange(String input, int startIndex) {
    if (StringUtils.isBlank(input)) {
      return null;
    }
    try {
      final JsonReader parser = new JsonReader();
      final Pair value = parser.readDocument(input, startIndex, false);
      if (value.getSecond() == null) {
        return null;
      }
      // As for arrays, the returned index points at the closing brace.
      return new Pair<>((Document2) value.getSecond(), (Integer) value.getFirst() - 1);
    } catch (InvalidJsonException e) {
      return null;
    }
  }
}
