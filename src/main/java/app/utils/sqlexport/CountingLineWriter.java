/*
 * Appends text lines to an ExportOutput, each ending in a newline, and keeps a running count of
 * the characters appended; close passes straight through to the output.
 */
package app.utils.sqlexport;

import java.io.IOException;

import t3.utils.codec.docexport.collection.output.ExportOutput;

class CountingLineWriter {

  long bytesWritten = 0L;

  private final ExportOutput out;

  public CountingLineWriter(ExportOutput out) {
    this.out = out;
  }

  public long getBytesWritten() {
    return bytesWritten;
  }

  final void writeNewline() throws IOException {
    out.append('\n');
    bytesWritten += 1;
  }

  final void writeLine(String line) throws IOException {
    out.append(line);
    bytesWritten += line.length();
    // The newline is counted inside writeNewline, so writeLine("abc") adds 3 here and then 1,
    // raising the total by 4.
    writeNewline();
  }

  public void close() throws IOException {
    out.close();
  }
}
