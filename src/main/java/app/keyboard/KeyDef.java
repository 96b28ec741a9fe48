/*
 * Immutable value for one key in a layout: its action type, label, output text, relative width and
 * optional long-press text. The second constructor fills in defaults from a bit mask. equals,
 * hashCode and toString cover all five fields, so keys behave as values in collections.
 */
package app.keyboard;

import kotlin.jvm.internal.Intrinsics;

/** A key as described in the layout — without size or position. */
public final class KeyDef {

  /** What the key does. */
  public final KeyType type;

  /** Text shown on the key. */
  public final String label;

  /** Text sent to the text field. */
  public final String output;

  /** Width relative to a normal key (1f). */
  public final float weight;

  /** Alternative character offered via long press, null when the key has none. */
  public final String longPress;

  public KeyDef(
      KeyType type,
      String label,
      String output,
      float weight,
      String longPress) {
    this.type = type;
    // label and output must be non-null. longPress may be null.
    Intrinsics.checkNotNullParameter(label, "label");
    this.label = label;
    Intrinsics.checkNotNullParameter(output, "output");
    this.output = output;
    this.weight = weight;
    this.longPress = longPress;
  }

  /**
   * Bit 2 of [defaults] replaces [label] with an empty string, bit 8 replaces [weight] with 1;
   * output equals label and there is no long-press character.
   */
  public KeyDef(
      KeyType type,
      String label,
      float weight,
      int defaults) {
    // Example: new KeyDef(SHIFT, null, 1.5f, 22). Mask 22 has bit 2 set, so label and output
    // become "", and bit 8 clear, so weight stays 1.5f. Mask 28 has bit 8 set and bit 2 clear, so
    // the label is kept and the weight becomes 1. A null label passes only when bit 2 is set;
    // otherwise checkNotNullParameter throws.
    this(
        type,
        (defaults & 2) != 0 ? "" : label,
        (defaults & 2) != 0 ? "" : label,
        (defaults & 8) != 0 ? 1.0f : weight,
        null);
  }

  @Override
  public final boolean equals(Object other) {
    if (this == other) {
      return true;
    }
    if (!(other instanceof KeyDef)) {
      return false;
    }
    KeyDef oKeyDef = (KeyDef)other;
    if (this.type != oKeyDef.type) {
      return false;
    }
    if (!Intrinsics.areEqual(this.label, oKeyDef.label)) {
      return false;
    }
    if (!Intrinsics.areEqual(this.output, oKeyDef.output)) {
      return false;
    }
    // Float.equals compares bit patterns, so NaN equals NaN and 0.0f differs from -0.0f. This
    // agrees with the Float hashCode used below.
    if (!Float.valueOf(this.weight).equals(oKeyDef.weight)) {
      return false;
    }
    return Intrinsics.areEqual(this.longPress, oKeyDef.longPress);
  }

  @Override
  public final int hashCode() {
    int ordinal = this.type.hashCode();
    int hashCode = this.label.hashCode();
    int result = this.output.hashCode();
    int v5 = Float.valueOf(this.weight).hashCode();
    String str = this.longPress;
    // Combines the fields in declaration order with multiplier 31; a null longPress adds 0.
    return (((ordinal * 31 + hashCode) * 31 + result) * 31 + v5) * 31 + (str != null ? str.hashCode() : 0);
  }

  @Override
  public final String toString() {
    return "Key(type=" + this.type + ", label=" + this.label + ", output=" + this.output + ", weight=" + this.weight + ", longPress=" + this.longPress + ")";
  }
}
