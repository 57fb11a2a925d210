package t3.utils.codegen.python;

import app.utils.FormatMode;
import t3.utils.y.bson.ValueList;
import t3.utils.y.bson.ContainerAdapter;
import t3.utils.json.bson.WriterRegistry;

class CollectionSerializer extends t3.utils.codegen.CollectionSerializer {
  final PythonConverter converter;

  public CollectionSerializer(PythonConverter converter, WriterRegistry context, ContainerAdapter ctx) {
    super(converter, context, ctx);
    this.converter = converter;
  }

  @Override
  public void write(Object o, StringBuilder b, FormatMode mode) {
    ValueList list = asValueList(o);
    int ct;

    // Sort clauses are written inline as a Python list; in other modes each element goes on its
    // own indented line inside square brackets.
    if (mode == FormatMode.SORT_CLAUSE) {
      append(b, "[");
      // An empty list prints "[]" with no padding and no indent, so the indent and outdent
      // always come in pairs.
      if (list.getSize() > 0) append(b, " ");
      ct = 0;
      for (Object v : list) {
        appendValue(v, b, mode);
        ct++;
        if (ct < list.getSize()) append(b, ", ");
      }
      if (list.getSize() > 0) append(b, " ");
      append(b, "]");
    } else {
      append(b, "[");
      if (list.getSize() > 0) { indent(); converter.newLine(b); }
      ct = 0;
      for (Object v : list) {
        appendValue(v, b, mode);
        ct++;
        // The comma goes only between elements, so there is never a trailing comma.
        if (ct < list.getSize()) { append(b, ","); converter.newLine(b); }
      }
      if (list.getSize() > 0) { outdent(); converter.newLine(b); }
      append(b, "]");
    }
  }
}
