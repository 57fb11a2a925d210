/*
 * Names UUID byte encodings and renders each one as a long label, a short label or a short type
 * code.
 */
package t3.utils.ad.types;

import org.pmw.tinylog.Logger;

public enum UuidEncoding {
  CSUUID,
  JUUID,
  PYUUID,
  RAW;

  @Override
  public String toString() {
    switch (this) {
      case CSUUID:
        return "Legacy .NET/C# Encoding";
      case JUUID:
        return "Legacy Java Encoding";
      case PYUUID:
        return "Legacy Python Encoding";
      case RAW:
        return "No Encoding / Raw Data";
    }
    // Reached only if a constant has no case above; the warning is logged and an empty label is
    // returned.
    Logger.warn("Reached unexpected code path. toString not defined for {0}", this);
    return "";
  }

  public String toShortString() {
    switch (this) {
      case CSUUID:
        return ".NET UUID";
      case JUUID:
        return "Java UUID";
      case PYUUID:
        return "Python UUID";
      case RAW:
        // RAW shares the LUUID short form with the fallback below, so both short methods return
        // LUUID for RAW and for any unlisted constant.
        return "LUUID";
    }
    Logger.warn("Reached unexpected code path. toString not defined for {0}", this);
    return "LUUID";
  }

  public String toShortTypeString() {
    switch (this) {
      case CSUUID:
        return "CSUUID";
      case JUUID:
        return "JUUID";
      case PYUUID:
        return "PYUUID";
      case RAW:
        return "LUUID";
    }
    Logger.warn("Reached unexpected code path. toString not defined for {0}", this);
    return "LUUID";
  }
}
