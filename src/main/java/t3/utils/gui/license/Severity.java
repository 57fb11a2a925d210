/*
 * Severity of a card's status message, which LicenseNoticePanel maps to a MessageType.
 */
package t3.utils.gui.license;

enum Severity {
  INFO,
  WARNING,
  ERROR
}
