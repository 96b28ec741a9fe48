/*
 * Pairs a KeyDef with its on-screen RectF as a value. Equality relies on KeyDef.equals and
 * RectF.equals, and hashCode combines the two with multiplier 31.
 */
package app.keyboard;

import android.graphics.RectF;

import kotlin.jvm.internal.Intrinsics;

/** A [KeyDef] with its rectangle on the keyboard. */
public final class PlacedKey {

  public final KeyDef key;

  public final RectF bounds;

  public PlacedKey(KeyDef key, RectF bounds) {
    this.key = key;
    this.bounds = bounds;
  }

  @Override
  public final boolean equals(Object other) {
    if (this == other) {
      return true;
    }
    if (!(other instanceof PlacedKey)) {
      return false;
    }
    PlacedKey oPlacedKey = (PlacedKey)other;
    if (!Intrinsics.areEqual(this.key, oPlacedKey.key)) {
      return false;
    }
    return Intrinsics.areEqual(this.bounds, oPlacedKey.bounds);
  }

  @Override
  public final int hashCode() {
    int ordinal = this.key.hashCode();
    // hashCode is called on both fields directly, so both must be non-null.
    return this.bounds.hashCode() + ordinal * 31;
  }

  @Override
  public final String toString() {
    return "Placed(key=" + this.key + ", rect=" + this.bounds + ")";
  }
}
