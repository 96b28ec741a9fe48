/*
 * Builds key rows and the symbols layer. charKeys makes plain one-character keys, keysWithHints
 * adds long-press text from the digits or from ACCENTS, and bottomRow sizes the space bar so the
 * row fills a given width. The static block fills ACCENTS and SUPERSCRIPTS; they are typed Object
 * and cast to Map where they are used.
 */
package app.keyboard;

import app.core.TextUtilsKt;

import kotlin.collections.CollectionsKt;
import kotlin.collections.MapsKt;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import kotlin.Pair;

/** Key rows for the keyboard layers. */
public final class Layouts {

  /** Long-press alternatives for letter keys. */
  public static final Object ACCENTS;

  /** Alternative characters for digits. */
  public static final Object SUPERSCRIPTS;

  /**
   * Bottom row: layer switch, globe, comma, space, period and enter; space takes what is left of
   * [rowSlots].
   */
  public static List<KeyDef> bottomRow(KeyType globe, float rowSlots) {
    // Space gets rowSlots minus the other five weights, 1.5 + 1 + 1 + 1 + 1.5 = 6. Example:
    // rowSlots 10 gives space weight 4.0. Mask 22 blanks the label and output of the keys built
    // with null.
    KeyDef[] array = new KeyDef[] {
      new KeyDef(globe, null, 1.5f, 22),
      new KeyDef(KeyType.GLOBE, null, 1.0f, 22),
      new KeyDef(KeyType.CHAR, ",", ",", 1.0f, "!"),
      new KeyDef(KeyType.SPACE, null, rowSlots - 1.5f - 1.0f - 1.0f - 1.0f - 1.5f, 22),
      new KeyDef(KeyType.CHAR, ".", ".", 1.0f, "?"),
      new KeyDef(KeyType.ENTER, null, 1.5f, 22)
    };
    return CollectionsKt.listOf(array);
  }

  public static ArrayList<KeyDef> charKeys(String chars) {
    ArrayList<KeyDef> keys = new ArrayList(chars.length());
    for (int i = 0; i < chars.length(); i = i + 1) {
      char valueOf = chars.charAt(i);
      // Mask 28 keeps the character as label and output and forces the weight to 1, so the 0.0f
      // argument has no effect.
      KeyDef key = new KeyDef(KeyType.CHAR, String.valueOf(valueOf), 0.0f, 28);
      keys.add(key);
    }
    return keys;
  }

  /** Letter keys; the first ten get the digits as long-press characters when [digits] is set. */
  public static ArrayList<KeyDef> keysWithHints(String chars, boolean digits) {
    ArrayList<KeyDef> keys = new ArrayList(chars.length());
    int i = 0;
    int column = 0;
    while (i < chars.length()) {
      char valueOf = chars.charAt(i);
      // For the first ten letters the digit hint takes the place of any accent. Later letters, or
      // every letter when digits is false, use ACCENTS, which gives null for letters it lacks.
      // Example: "qwertyuiopå" with digits gives 'q' "1", 'p' "0" and 'å' "á".
      String hint = digits && column < 10
          ? String.valueOf("1234567890".charAt(column))
          : (String) ((Map) ACCENTS).get(Character.valueOf(valueOf));
      column = column + 1;
      keys.add(new KeyDef(KeyType.CHAR, String.valueOf(valueOf), String.valueOf(valueOf), 1.0f, hint));
      i = i + 1;
    }
    return keys;
  }

  /** Symbols and punctuation in ten columns. */
  public static Layout symbolsLayout() {
    // Third row is MORE_SYMBOLS (1.5), seven symbols and backspace (1.5), 10 in total. This
    // matches the ten-key rows above and the rowSlots of 10 passed to bottomRow.
    return new Layout(Layer.SYMBOLS, (List) CollectionsKt.listOf(new List[] {
      charKeys("1234567890"),
      charKeys("@#€%&-+()/"),
      CollectionsKt.plus(CollectionsKt.plus(TextUtilsKt.singletonOf(new KeyDef(KeyType.MORE_SYMBOLS, null, 1.5f, 22)), charKeys("*\"':;!?")), new KeyDef(KeyType.BACKSPACE, null, 1.5f, 22)),
      Layouts.bottomRow(KeyType.LETTERS, 10.0f)
    }));
  }

  static {
    // Each Pair pairs a base character with its alternative text. keysWithHints looks entries
    // up with Character.valueOf.
    Pair[] candArray = new Pair[] {
      new Pair('a', "à"),
      new Pair('s', "ß"),
      new Pair('n', "ñ"),
      new Pair('c', "ç"),
      new Pair('l', "ł"),
      new Pair('ö', "ø"),
      new Pair('ä', "æ"),
      new Pair('å', "á")
    };
    ACCENTS = MapsKt.mapOf(candArray);
    Pair[] candArray2 = new Pair[] {
      new Pair('1', "¹"),
      new Pair('2', "²"),
      new Pair('3', "³"),
      new Pair('4', "¼"),
      new Pair('5', "½"),
      new Pair('0', "°")
    };
    SUPERSCRIPTS = MapsKt.mapOf(candArray2);
  }
}
