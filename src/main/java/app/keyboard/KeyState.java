/*
 * Mutable touch record for a placed key: the key, its scale and flags set as pointers press it;
 * LongPressRunnable sets pressed.
 */
package app.keyboard;

/** Touch state of a placed key. */
public final class KeyState {

  /** The [PlacedKey] the key was built from. */
  public final PlacedKey placed;

  public final float scale;

  /** Set once the long-press action has fired. */
  public boolean pressed;

  public boolean locked;

  public int pointerId;

  public KeyState(PlacedKey placed, float scale) {
    this.placed = placed;
    this.scale = scale;
  }
}
