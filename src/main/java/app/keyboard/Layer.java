/*
 * Keyboard layers; Layout.layer tags a set of rows with one of these.
 */
package app.keyboard;

/** Which layer the keyboard shows. */
public enum Layer {
  LETTERS,
  SYMBOLS,
  MORE_SYMBOLS;
}
