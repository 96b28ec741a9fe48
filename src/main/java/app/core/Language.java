/*
 * The languages the keyboard has dictionaries and layouts for; code names their asset files
 * (dict/<code>_words.tsv and so on) and their "lang_<code>" preference.
 */
package app.core;

import java.util.List;

import kotlin.collections.ArraysKt;

/** A keyboard language. */
public enum Language {
  ENGLISH("en"),
  SWEDISH("sv");

  /** Every language, in declaration order. */
  public static final List<Language> ENTRIES = ArraysKt.asList(values());

  public final String code;

  Language(String code) {
    this.code = code;
  }
}
