/*
 * Kinds of key a KeyDef can be, from character keys to layer switches.
 */
package app.keyboard;

/** What a key does. */
public enum KeyType {
  CHAR,
  SHIFT,
  BACKSPACE,
  SPACE,
  ENTER,
  SYMBOLS,
  LETTERS,
  MORE_SYMBOLS,
  GLOBE,
  SPACER;
}
