package t3.utils.completion;

import com.google.common.collect.ImmutableList;

import java.util.ArrayList;
import java.util.List;

import org.bson.Document;

import t3.eldanex.gui.aggregation.OperatorDef;
import app.utils.HelpEntry;
import t3.utils.connman.version.ServerVersion;
import t3.utils.help.model.HelpSection;

// Completion lists for shell commands and builtin functions, with the helpers that build
// their help documents.
public class CompletionData {

  /**
   * Builds a help document with no link and a single description section holding the given text.
   */
  private static Document definitionDoc(String definition) {
    return buildDocument(null, HelpSection.DESCRIPTION, definition);
  }

  // Expects a link followed by pairs of section type and section text.
  private static Document buildDocument(Object... parts) {
    // parts[0] is the link and may be null, as definitionDoc passes; the cast to String accepts
    // null and it is stored under "link" as given.
    String link = (String) parts[0];
    List<Document> elements = new ArrayList<Document>();

    // Walks the pairs after the link: three parts give one element, (link, type, text). An even
    // count leaves a type with no text, and parts[i + 1] then throws
    // ArrayIndexOutOfBoundsException.
    for( int i = 1; i < parts.length; i += 2 ) {
      HelpSection type = (HelpSection) parts[i];
      String value = (String) parts[i + 1];

      // Elements keep the order of the arguments, and the section type is stored by its toString
      // form.
      elements.add(
        new Document().append("type", type.toString()).append("value", value)
      );
    }

    return new Document().append("link", link).append("elements", elements);
  }

  private static HelpEntry operatorEntry(OperatorDef def) {
    // The operator's name becomes the entry name and its definition the description, under the
    // kind "operator".
    return new HelpEntry(def.getOperatorName(), "operator", definitionDoc(def.getDefinition()));
  }



  /**
   * Entries are fixed at class load and cannot be changed; some carry server version bounds
   * through withVersions, with null leaving that side open.
   */
  public static final ImmutableList<HelpEntry> shellCommands = ImmutableList.of(
    new HelpEntry("help", "shell-helper", ""),
    new HelpEntry("show ", "shell-helper", ""),
    new HelpEntry("it", "shell-helper", ""),
    new HelpEntry("exit", "shell-helper", ""),

    new HelpEntry("help admin", "shell-helper", ""),
    new HelpEntry("help connect", "shell-helper", ""),
    new HelpEntry("help keys", "shell-helper", ""),
    new HelpEntry("help misc", "shell-helper", ""),
    new HelpEntry("help mr", "shell-helper", ""),

    new HelpEntry("show databases", "shell-helper", ""),
    new HelpEntry("show dbs", "shell-helper", ""),
    new HelpEntry("show collections", "shell-helper", ""),
    new HelpEntry("show users", "shell-helper", "").withVersions(null, ServerVersion.of(0, 3, 1)),
    new HelpEntry("show profile", "shell-helper", "").withVersions(null, ServerVersion.of(0, 3, 1)),
    new HelpEntry("show logs", "shell-helper", "").withVersions(null, ServerVersion.of(0, 3, 1)),
    new HelpEntry("show log", "shell-helper", "").withVersions(null, ServerVersion.of(0, 3, 1)),
    new HelpEntry("show roles", "shell-helper", ""),
    new HelpEntry("use <database-name>", "shell-helper", "")
  );



  /**
   * NumberDecimal passes a lower bound only, while convertShardKeyToHashed passes both a lower and
   * an upper bound.
   */
  public static final ImmutableList<HelpEntry> builtinFunctions = ImmutableList.of(
    new HelpEntry("ObjectId", "function", "ObjectId(text?)"),
    new HelpEntry("BinData", "function", "BinData(type, base64)"),

    new HelpEntry("Date", "function", "Date(text?)"),
    new HelpEntry("DBRef", "function", "DBRef(ref, id, db?)"),
    new HelpEntry("Code", "function", "Code(script?)"),
    new HelpEntry("NumberInt", "function", "NumberInt(number?)"),
    new HelpEntry("NumberLong", "function", "NumberLong(number?)"),
    new HelpEntry("NumberDecimal", "function", "NumberDecimal(number?)").withVersions(ServerVersion.of(3, 4, 0), null),
    new HelpEntry("Timestamp", "function", "Timestamp(time?, offset?)"),
    new HelpEntry("MinKey", "function", "MinKey()"),
    new HelpEntry("MaxKey", "function", "MaxKey()"),

    new HelpEntry("convertShardKeyToHashed", "function", "convertShardKeyToHashed()")
      .withVersions(ServerVersion.of(4, 0, 0), ServerVersion.of(1, 6, 1))
  );
}
