/*
 * Builds key rows and the symbols layer. charKeys makes plain one-character keys, keysWithHints
 * adds long-press text from the digits or from ACCENTS, and bottomRow sizes the space bar so the
 * row fills a given width. The static block fills ACCENTS and SUPERSCRIPTS; they are typed Object
 * and cast to Map where they are used.
 */
package app.keyboard;

import app.core.TextUtilsKt;

import collections.ListMerge;
import collections.ListOf;
import collections.MapCapacity;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import lang.Candidate;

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
  public static List bottomRow(KeyType globe, float rowSlots) {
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
    return ListOf.listOf(array);
  }

  public static ArrayList charKeys(String chars) {
    ArrayList keys = new ArrayList(chars.length());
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
  public static ArrayList keysWithHints(String chars, boolean digits) {
    ArrayList keys = new ArrayList(chars.length());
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
    return new Layout(Layer.SYMBOLS, ListOf.listOf(new List[] {
      charKeys("1234567890"),
      charKeys("@#€%&-+()/"),
      ListMerge.append(ListMerge.concat(TextUtilsKt.singletonOf(new KeyDef(KeyType.MORE_SYMBOLS, null, 1.5f, 22)), charKeys("*\"':;!?")), new KeyDef(KeyType.BACKSPACE, null, 1.5f, 22)),
      Layouts.bottomRow(KeyType.LETTERS, 10.0f)
    }));
  }

  static {
    // Each Candidate pairs a base character with its alternative text. keysWithHints looks entries
    // up with Character.valueOf.
    Candidate[] candArray = new Candidate[] {
      new Candidate('a', "à"),
      new Candidate('s', "ß"),
      new Candidate('n', "ñ"),
      new Candidate('c', "ç"),
      new Candidate('l', "ł"),
      new Candidate('ö', "ø"),
      new Candidate('ä', "æ"),
      new Candidate('å', "á")
    };
    ACCENTS = MapCapacity.mapOf(candArray);
    Candidate[] candArray2 = new Candidate[] {
      new Candidate('1', "¹"),
      new Candidate('2', "²"),
      new Candidate('3', "³"),
      new Candidate('4', "¼"),
      new Candidate('5', "½"),
      new Candidate('0', "°")
    };
    SUPERSCRIPTS = MapCapacity.mapOf(candArray2);
  }
}
