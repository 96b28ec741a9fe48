/*
 * Packs several small callbacks into one object that implements three function types, so a single
 * instance can be passed wherever a word test, a line handler or a no-argument action is expected.
 * [kind] and the runtime type of [source] together pick the branch, and a source of the wrong type
 * fails with a ClassCastException at its cast.
 */
package app.core

import android.content.Context
import android.view.inputmethod.InputMethodManager
import app.keyboard.KeyboardView

/**
 * Callback object whose behaviour is selected by [kind].
 *
 * As a two-argument function, kind 0 looks the word up in a [DictionaryLoader] table and
 * any other kind looks it up in a [SpellChecker] dictionary.
 * As a one-argument function, kind 1 reads a tab-separated line into a [CountCache] and
 * any other kind tests whether the line is longer than, and starts with, the string in [source].
 * As a no-argument function it opens the input method picker for a [KeyboardView].
 */
class DictionaryHelper(val kind: Int, val source: Any) :
    (Language, String) -> Any,
    (String) -> Any,
    () -> Any {

    /**
     * Ignores [kind] entirely and always casts [source] to KeyboardView, using its service as the
     * context for the system service lookup.
     */
    override fun invoke(): Any {
        val view: KeyboardView = source as KeyboardView
        val imm = view.service.getSystemService(
            Context.INPUT_METHOD_SERVICE
        ) as InputMethodManager
        imm.showInputMethodPicker()
        return Unit
    }

    override fun invoke(o: Language, s: String): Boolean =
        when (kind) {
            0 -> {
                val loader: DictionaryLoader = source as DictionaryLoader
                val language: Language = o
                val table = (loader.dictionaries as Map<*, *>)[language] as WordTable?
                // A missing table gives false rather than an exception; binarySearch only finds
                // the word if table.words is sorted in natural order.
                table != null && table.words.binarySearch(s) >= 0
            }
            else -> {
                val spellChecker: SpellChecker = source as SpellChecker
                val language: Language = o
                val suggester = spellChecker.getDictionary(language)
                // Same rule as the loader branch: a null dictionary gives false, and words must be
                // sorted for binarySearch to find a match.
                suggester != null && suggester.words.binarySearch(s) >= 0
            }
        }

    override fun invoke(o: String): Any {
        val line = o
        return when (kind) {
            1 -> {
                val counter: CountCache = source as CountCache
                // Fields are word, next word, frequency and an optional label; for example
                // "the\tcat\t5" records counts["the"]["cat"] = 5 and adds 1 to size.
                val fields = line.split('\t')
                if (fields.size < 3) {
                    Unit
                } else {
                    // A frequency that is not a number ends the line here with Unit, so the label
                    // step below is skipped too.
                    val freq = fields[2].toIntOrNull() ?: return Unit
                    val word = fields[0]
                    val nextWord = fields[1]
                    if (CountCache.isWord(word) && CountCache.isWord(nextWord) && freq > 0) {
                        // put returns the previous value, so size grows only for a new pair; a
                        // duplicate pair just overwrites its frequency.
                        if (counter.counts.getOrPut(word) { HashMap() }.put(
                                nextWord, freq
                            ) == null
                        ) {
                            counter.size += 1
                        }
                    }
                    // Runs even when the pair was rejected above; the label is stored only if its
                    // lower-case normal form equals the second field.
                    if (fields.size >= 4 && fields[3].isNotEmpty()) {
                        if (TextUtilsKt.normalizeLower(fields[3]) == fields[1]) {
                            counter.labels[fields[1]] = fields[3]
                        }
                    }
                    Unit
                }
            }
            else -> {
                // Strict prefix test: with target "cat", "cats" gives true but "cat" gives false;
                // the Boolean is returned as Any.
                val target = source as String
                val str = line
                str.length > target.length && str.startsWith(target)
            }
        }
    }
}
