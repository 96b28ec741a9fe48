/*
 * Mutable touch record for a placed key: the key, where it went down and flags set as pointers press it;
 * LongPressRunnable sets pressed.
 */
package app.keyboard;

/** Touch state of a placed key. */
public final class KeyState {

  /** The [PlacedKey] the key was built from. */
  public final PlacedKey placed;

  /** Where the pointer went down. */
  public final float downX;

  /** Set once the long-press action has fired. */
  public boolean pressed;

  public boolean locked;

  /** Whole cursor steps already sent by a space-bar drag. */
  public int steps;

  public KeyState(PlacedKey placed, float downX) {
    this.placed = placed;
    this.downX = downX;
  }
}
