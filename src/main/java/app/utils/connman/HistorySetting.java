/*
 * History choice for a connection, printed as its constant name and parsed back
 * case-insensitively.
 */
package app.utils.connman;

public enum HistorySetting {
      GLOBAL_DEFAULT,
      ALWAYS_ENABLED,
      NEVER_ENABLED;
            
      /**
       * Unknown or null names throw; for example "never_enabled" gives NEVER_ENABLED.
       */
      public static HistorySetting fromString(String name) {
          for (final var e : HistorySetting.values()) {
              if (e.name().equalsIgnoreCase(name)) {
                  return e;
              }
          }
          throw new RuntimeException("Not recognized History setting: " + name);
      }
      
      @Override
      public String toString() {
          return this.name();
      }
      
  }
