/*
 * Serializes list-like values for shell output in two layouts chosen by the format mode: a
 * single-line bracketed form for sort clauses and a multi-line braced form otherwise. Items are
 * written through writeItem, and line breaks come from the parent ShellWriter.
 */
package t3.utils.shell.literals;

import app.utils.FormatMode;
import t3.utils.json.bson.WriterRegistry;
import t3.utils.y.bson.ValueList;
import t3.utils.y.bson.ContainerAdapter;
import t3.utils.codegen.CollectionSerializer;

/**
 * Custom implementation for array writing.
 */
class ArrayWriter extends CollectionSerializer {

  /**
   * Kept with the ShellWriter type because newline is called on it.
   */
  final ShellWriter context;

  public ArrayWriter(ShellWriter parent,
                     WriterRegistry serializer, ContainerAdapter context) {
    super(parent, serializer, context);
    this.context = parent;
  }

  @Override
  public void write(Object value, StringBuilder writer, FormatMode mode) {
    ValueList values = toList(value);
    // Sort clause layout: e.g. items 1 and -1 give [ 1, -1 ], while an empty list gives [] with no
    // inner spaces.
    if (mode == FormatMode.SORT_CLAUSE) {
      append(writer, "[");
      if (values.getSize() > 0) {
        append(writer, " ");
      }
      int index = 0;
      for (Object cVal : values) {
        writeItem(cVal, writer, mode);
        index++;
        if (index < values.getSize()) {
          append(writer, ", ");
        }
      }
      if (values.getSize() > 0) {
        append(writer, " ");
      }
      append(writer, "]");
    }
    else {
      // Other modes put each item on its own indented line with a comma after all but the last; an
      // empty value writes {} with no line breaks.
      append(writer, "{");
      if (values.getSize() > 0) {
        indent();
        context.newline(writer);
      }
      int index = 0;
      for (Object cVal : values) {
        writeItem(cVal, writer, mode);
        index++;
        if (index < values.getSize()) {
          append(writer, ",");
          context.newline(writer);
        }
      }
      if (values.getSize() > 0) {
        outdent();
        context.newline(writer);
      }
      append(writer, "}");
    }
  }
}
