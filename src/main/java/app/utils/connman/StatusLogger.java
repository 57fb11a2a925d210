/*
 * Logging contract built on one log call with error, throwable and show flags, plus raw write and
 * flush. The default methods are shorthands that fill in those flags.
 */
package app.utils.connman;

public interface StatusLogger {
   String getContext();

   void log(String message, boolean error, Throwable throwable, boolean showError);

   void write(String message);

   void flush();

   default boolean isEnabled() {
      return false;
   }

   /**
    * Passes error as false, so only the throwable and the show flag vary.
    */
   default void logWithError(String message, Throwable throwable, boolean showError) {
      this.log(message, false, throwable, showError);
   }

   default void logWithFlags(String message, boolean error, boolean showError) {
      this.log(message, error, null, showError);
   }

   /**
    * Logs the context as an error before writing the message, while reportAndFlush writes first,
    * then logs, then flushes.
    */
   default void reportError(String message) {
      this.logError();
      this.write(message);
   }

   default void reportAndFlush(String message) {
      this.write(message);
      this.logError();
      this.flush();
   }

   default StatusLogger log(boolean error, Throwable thrwbl, boolean showError) {
      this.log(this.getContext(), error, thrwbl, showError);
      return this;
   }

   default StatusLogger logInfo() {
      return this.log(false, null, false);
   }

   default StatusLogger logException(Throwable thrwbl) {
      return this.log(false, thrwbl, false);
   }

   default StatusLogger logError() {
      return this.log(true, null, false);
   }

   /**
    * Shorthand that always asks for the error to be shown.
    */
   default StatusLogger log(boolean error, Throwable thrwbl) {
      return this.log(error, thrwbl, true);
   }
}
