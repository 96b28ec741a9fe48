/*
 * Three shift key states, from off to locked.
 */
package app.keyboard;

/** Which states the shift key can have. */
public enum ShiftState {
  OFF,
  ONCE,
  LOCKED;
}
