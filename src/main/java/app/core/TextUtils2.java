/*
 * Static text helpers for typing: normalizing and case-matching words, reading the last word and
 * sentence starts in the text left of the cursor, and guessing whether a word is English or
 * Swedish. detectLanguage builds on normalizeLower and the two stopword sets, matchCase builds on
 * isAllCapsWord, and lastWord builds on isWordChar. Every method is stateless and reads only its
 * arguments and the constant sets.
 */
package app.core;

import kotlin.collections.CollectionsKt;

import kotlin.jvm.functions.Function2;

import java.text.Normalizer;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import kotlin.jvm.internal.Intrinsics;

import kotlin.text.StringsKt;

public abstract class TextUtils2 {

  /**
   * [word] NFC-normalized and lowercased. A word made only of ASCII characters outside 'A'..'Z'
   * is returned unchanged.
   */
  public static String normalizeLower(String word) {
    Intrinsics.checkNotNullParameter(word, "word");
    for (int i = 0; i < word.length(); i++) {
      char c = word.charAt(i);
      // Fast path: an ASCII character outside the uppercase range needs neither normalizing nor
      // lowercasing; '[' is the character just after 'Z'. The first other character, whether
      // uppercase ASCII or non-ASCII, sends the whole word through NFC and lowercasing. Example:
      // "hello" returns the same instance, while "Hello" and "café" are rebuilt.
      if (c < 128 && ('A' > c || c >= '[')) {
        continue;
      }
      return Normalizer.normalize(word, Normalizer.Form.NFC).toLowerCase(Locale.ROOT);
    }
    return word;
  }

  /**
   * True when the text after the last whitespace in [left] holds anything besides opening quotes,
   * brackets and dashes.
   */
  public static boolean isAfterOpenQuote(CharSequence left) {
    Intrinsics.checkNotNullParameter(left, "left");
    // Scans from the right. An empty string or one ending in whitespace gives false, and so does a
    // run made only of opening marks back to the start. Example: "say (x" gives true at 'x', while
    // "say (" skips '(' and stops at the space with false.
    for (int i = left.length() - 1; i >= 0; i--) {
      if (TextUtilsKt.isSpaceChar(left.charAt(i))) return false;
      if (StringsKt.contains("\"'“‘«([-", left.charAt(i), false)) continue;
      return true;
    }
    return false;
  }

  /**
   * Raw sets of lowercase words; tokens are lowercased with Locale.ROOT before lookup.
   */
  public static final Set SWEDISH_STOPWORDS = TextUtilsKt.setOf(new String[] {
    "jag", "och", "inte", "att", "det", "som", "med", "för", "har", "är",
    "vi", "du", "ska", "kan", "så", "en", "ett", "på", "den", "men",
    "om", "till", "eller", "nu", "vad", "hur", "från", "också", "när", "där",
    "här", "mig", "dig", "oss", "var", "sin", "hon", "han", "kommer", "typ"});

  public static final Set ENGLISH_STOPWORDS = TextUtilsKt.setOf(new String[] {
    "the", "and", "that", "with", "you", "are", "this", "have", "for", "will",
    "should", "is", "it", "to", "of", "we", "on", "or", "was", "be",
    "not", "they", "what", "can", "your", "my", "but", "if"});

  /**
   * Language of [word] given the text before it.
   *
   * A word containing å, ä or ö is Swedish. Otherwise each language the [scorer] accepts the word
   * in gets two points, and each stopword among the last eight letter tokens of [context] one
   * point ("I" counts for English). A tie gives null.
   */
  public static Language detectLanguage(String word, CharSequence context, Function2 scorer) {
    Intrinsics.checkNotNullParameter(word, "word");
    Intrinsics.checkNotNullParameter(context, "context");
    // Normalizing first means the å/ä/ö check and the scorer see lowercase composed text, so an
    // uppercase or decomposed "Ö" still counts as Swedish.
    String w = normalizeLower(word);
    for (int i = 0; i < w.length(); ++i) {
      char c = w.charAt(i);
      if (c == 'å' || c == 'ä' || c == 'ö') return Language.SWEDISH;
    }
    // The scorer gets the language and the normalized word, and its result is unboxed from
    // Boolean. A null result throws on unboxing.
    boolean inEn = (Boolean) scorer.invoke(Language.ENGLISH, w);
    boolean inSv = (Boolean) scorer.invoke(Language.SWEDISH, w);
    Pattern pattern = Pattern.compile("[^\\p{L}]+");
    StringsKt.requireNonNegativeLimit(0);
    Matcher matcher = pattern.matcher(context);
    Iterable tokens;
    if (!matcher.find()) {
      tokens = TextUtilsKt.singletonOf(context.toString());
    } else {
      ArrayList<String> parts = new ArrayList<String>(10);
      int start = 0;
      do {
        parts.add(context.subSequence(start, matcher.start()).toString());
        start = matcher.end();
      } while (matcher.find());
      parts.add(context.subSequence(start, context.length()).toString());
      tokens = parts;
    }
    ArrayList<String> nonBlank = new ArrayList<String>();
    for (Object token : tokens) {
      if (((String) token).length() > 0) {
        nonBlank.add((String) token);
      }
    }
    int size = nonBlank.size();
    List ctx;
    // Keeps at most the last eight tokens. With 11 tokens the loop copies indices 3 to 10.
    if (8 >= size) {
      ctx = CollectionsKt.toList(nonBlank);
    } else {
      ArrayList<String> tail = new ArrayList<String>(8);
      for (int index = size - 8; index < size; ++index) {
        tail.add(nonBlank.get(index));
      }
      ctx = tail;
    }
    // Being accepted by the scorer is worth two points and each context stopword one. Example: a
    // word neither language accepts, with context "we should go", gives en 2 (we, should) and sv
    // 0, so ENGLISH.
    int sv = (inSv ? 2 : 0) + 0;
    int en = (inEn ? 2 : 0) + 0;
    for (String token : (List<String>) ctx) {
      // This case-sensitive check runs before lowercasing because "i" is in neither set; only a
      // capital "I" scores for English.
      if (Intrinsics.areEqual(token, "I")) {
        en += 1;
      }
      String low = token.toLowerCase(Locale.ROOT);
      Intrinsics.checkNotNullExpressionValue(low, "toLowerCase(...)");
      if (SWEDISH_STOPWORDS.contains(low)) {
        sv += 1;
      }
      if (ENGLISH_STOPWORDS.contains(low)) {
        en += 1;
      }
    }
    // Equal scores, including 0 against 0, return null.
    if (sv > en) {
      return Language.SWEDISH;
    }
    return en > sv ? Language.ENGLISH : null;
  }

  /** True when [w] has at least two letters and none of its letters is lowercase. */
  public static boolean isAllCapsWord(String w) {
    Intrinsics.checkNotNullParameter(w, "w");
    int letters = 0;
    // Letters are counted first, so "A", "1" and "A1" give false. Digits and punctuation are
    // skipped in both passes, so "USA2" gives true.
    for (int i = 0; i < w.length(); ++i) {
      if (Character.isLetter(w.charAt(i))) letters += 1;
    }
    if (letters < 2) return false;
    for (int i = 0; i < w.length(); ++i) {
      char c = w.charAt(i);
      if (Character.isLetter(c) && !Character.isUpperCase(c)) return false;
    }
    return true;
  }

  /** Letter, straight or typographic apostrophe, or combining mark. */
  public static boolean isWordChar(char c) {
    // Apostrophes count as word characters, so a contraction such as "don't" stays one word.
    return 
      Character.isLetter(c) || 
      c == '\'' || 
      c == '’' || 
      Character.getType(c) == Character.COMBINING_SPACING_MARK || 
      Character.getType(c) == Character.NON_SPACING_MARK
    ;
  }

  /** The word that [left] ends with; empty when it ends with a non-word character. */
  public static String lastWord(CharSequence left) {
    // Walks back from the end while isWordChar holds. Example: "say don't" gives "don't", and "hi
    // " gives "".
    int start = left.length();
    while (start > 0 && isWordChar(left.charAt(start - 1))) --start;
    return left.subSequence(start, left.length()).toString();
  }

  /**
   * [replacement] in the case of [original]: all caps when [original] is all caps, capitalized
   * when [original] starts with a capital, otherwise unchanged.
   */
  public static String matchCase(String original, String replacement) {
    Intrinsics.checkNotNullParameter(original, "original");
    Intrinsics.checkNotNullParameter(replacement, "replacement");
    // Returning early on empty input keeps charAt(0) below from being reached on an empty string.
    if (original.length() == 0 || replacement.length() == 0) return replacement;
    // All caps is checked before the capital test. Example: with replacement "space", original
    // "NASA" gives "SPACE", "Nasa" gives "Space" and "nasa" gives "space".
    if (isAllCapsWord(original)) return replacement.toUpperCase(Locale.ROOT);
    if (Character.isUpperCase(original.charAt(0))) {
      // Only the first character is uppercased; the rest of the replacement keeps its own case.
      char first = Character.toUpperCase(replacement.charAt(0));
      String rest = replacement.substring(1);
      Intrinsics.checkNotNullExpressionValue(rest, "substring(...)");
      return first + rest;
    }
    return replacement;
  }

  /**
   * True when [left] is at the start of a sentence: empty, or after sentence end, line change,
   * colon or ellipsis, separated only by spaces, quotes and opening brackets.
   */
  public static boolean isSentenceStart(CharSequence left) {
    Intrinsics.checkNotNullParameter(left, "left");
    int i = left.length() - 1;
    while (i >= 0 && StringsKt.contains(" \"'“‘(«", left.charAt(i), false)) --i;
    return i < 0 || StringsKt.contains(".!?\n:…", left.charAt(i), false);
  }
}
