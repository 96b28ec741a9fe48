/*
 * Lazily creates the single word, pair and pinned-clipboard stores, keeping them in KeyboardPrefs'
 * volatile static fields and backing each with a file in the app's files directory. Each getter
 * uses double-checked locking on this instance, which KeyboardPrefs.store holds as the only one,
 * so concurrent first calls build exactly one store. The static helpers rank suggestion
 * candidates: typoDistance scores a single slip between typed and intended words, using
 * areNeighborKeys over SpellChecker.keyboardRows for substitutions and insertions.
 */
package app.keyboard.setup;

import android.content.Context;

import app.core.ClipboardHistory;
import app.core.CountCache;
import app.core.TextUtilsKt;
import app.core.SpellChecker;
import app.core.WordList;
import kotlin.jvm.internal.Intrinsics;
import kotlin.text.Charsets;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.charset.Charset;

/**
 * Process-wide, lazily-initialized stores for the user's words, pairs and pinned clipboard items,
 * plus the helpers that score typing slips.
 */
public final class DictionaryStore {

    /** True when {@code word} is {@code stem} followed by one to three more letters, for stems of at least four letters. */
    public static final boolean isShortExtensionOf(String word, String stem) {
        // The word must start with the stem, so the one to three extra letters come after it; for
        // example, stem "time" and word "timer" give extra 1 and return true, while "tim" is too
        // short to qualify.
        if (stem.length() >= 4) {
            int extra = word.length() - stem.length();
            if (1 <= extra && extra < 4 && word.startsWith(stem)) {
                return true;
            }
        }
        return false;
    }

    /** True when both words start with the same letter, or with the same two letters swapped. */
    public static final boolean startsAlike(String word, String other) {
        // Both words must be non-empty, since charAt(0) is read without a check; for example,
        // "hte" and "the" pass through the swapped-pair test.
        return word.charAt(0) == other.charAt(0)
                || word.length() > 1 && other.length() > 1 && word.charAt(0) == other.charAt(1) && word.charAt(1) == other.charAt(0);
    }

    /** True when the two keys are on the same or adjacent rows and at most one column apart. */
    public static boolean areNeighborKeys(char key, char other) {
        // Every row containing key is tried, and only rows row-1 to row+1, clamped to 0..2, are
        // searched for other.
        for (int row = 0; row < 3; row++) {
            int column = SpellChecker.keyboardRows[row].indexOf(key);
            if (column >= 0) {
                int from = Math.max(0, row - 1);
                int to = Math.min(2, row + 1);
                for (int near = from; near <= to; near++) {
                    int otherColumn = SpellChecker.keyboardRows[near].indexOf(other);
                    // Column distance at most one means the same, left or right position in that
                    // row; finding key at column 3 of row 0 accepts other at columns 2 to 4 of
                    // rows 0 or 1.
                    if (otherColumn >= 0 && Math.abs(otherColumn - column) <= 1) {
                        return true;
                    }
                }
            }
        }
        return false;
    }

    /** Scores how likely {@code word} is what was meant when {@code typed} was typed, by the kind of
     * single-letter slip between them; higher is more likely. */
    public static double typoDistance(String typed, String word) {
        Intrinsics.checkNotNullParameter(word, "word");
        int wl = typed.length();
        int cl = word.length();
        // Same length: finds the first differing position i, then tests for an adjacent swap
        // before a one-letter substitution.
        if (wl == cl) {
            int i = 0;
            while (i < typed.length() && typed.charAt(i) == word.charAt(i)) {
                i++;
            }
            // A swap scores 4.0 only if the rest after the pair matches; "hte" against "the"
            // differs at 0, has "h"/"t" crossed and equal tails "e", giving 4.0.
            if (i + 1 < typed.length() && typed.charAt(i) == word.charAt(i + 1) && typed.charAt(i + 1) == word.charAt(i)) {
                String substring = typed.substring(i + 2);
                Intrinsics.checkNotNullExpressionValue(substring, "substring(...)");
                String substring2 = word.substring(i + 2);
                Intrinsics.checkNotNullExpressionValue(substring2, "substring(...)");
                if (substring.equals(substring2)) {
                    return 4.0d;
                }
            }
            // If the words are identical, i reaches the end and the result is 0.6; otherwise it is
            // 2.0 when the differing letters are neighbors in keyRows and 0.6 when they are not.
            return (i >= typed.length() || !areNeighborKeys(word.charAt(i), typed.charAt(i))) ? 0.6d : 2.0d;
        }
        // typed has one extra letter; because typed is longer, typed.charAt(i3) is valid even when
        // the loop runs to the end of word.
        if (typed.length() == word.length() + 1) {
            int i3 = 0;
            while (i3 < word.length() && typed.charAt(i3) == word.charAt(i3)) {
                i3++;
            }
            // An extra letter equal to a neighbor scores as a doubled key: "helllo" against
            // "hello" stops at 4, where typed[4] equals typed[3], giving 2.5.
            boolean doubled = (i3 > 0 && typed.charAt(i3) == typed.charAt(i3 - 1)) || (i3 + 1 < typed.length() && typed.charAt(i3) == typed.charAt(i3 + 1));
            boolean areNeighborKeys = i3 > 0 ? areNeighborKeys(typed.charAt(i3), typed.charAt(i3 - 1)) : false;
            if (!areNeighborKeys && i3 + 1 < typed.length()) {
                areNeighborKeys = areNeighborKeys(typed.charAt(i3), typed.charAt(i3 + 1));
            }
            // Otherwise 1.5 if the extra letter sits next to the letter before or after it on the
            // keyboard, else 0.7.
            return doubled ? 2.5d : areNeighborKeys ? 1.5d : 0.7d;
        }
        if (typed.length() + 1 == word.length()) {
            int i2 = 0;
            while (i2 < typed.length() && typed.charAt(i2) == word.charAt(i2)) {
                i2++;
            }
            // typed lacks one letter of word; a missing letter that repeats its neighbor scores
            // 2.5, so "helo" against "hello" stops at 3 where word[3] equals word[2], while other
            // omissions score 1.0.
            return (((i2 > 0 && word.charAt(i2) == word.charAt(i2 - 1)) || (i2 + 1 < word.length() && word.charAt(i2) == word.charAt(i2 + 1)))) ? 2.5d : 1.0d;
        }
        // Lengths differing by two or more get a flat 1.0.
        return 1.0d;
    }

    public final ClipboardHistory getClipboardStore(Context context) {
        Intrinsics.checkNotNullParameter(context, "context");
        ClipboardHistory pinned = KeyboardPrefs.clipboardPinned;
        // The first read skips the lock once a store is published; the second read inside the lock
        // stops two threads from both building one.
        if (pinned == null) {
            synchronized (this) {
                pinned = KeyboardPrefs.clipboardPinned;
                if (pinned == null) {
                    ClipboardHistory pinned2 = new ClipboardHistory();
                    try {
                        File file = new File(context.getApplicationContext().getFilesDir(), "clipboard_pinned.txt");
                        File activeFile = file.exists() ? file : null;
                        if (activeFile != null) {
                            String replace = TextUtilsKt.readText(activeFile, Charsets.UTF_8);
                            // A read failure is swallowed and the empty history is returned
                            // unpublished, so the next call, a save's included, reads the file
                            // again.
                            pinned2.importFromText(replace);
                        }
                        KeyboardPrefs.clipboardPinned = pinned2;
                    } catch (Exception e) {
                    }
                    pinned = pinned2;
                }
            }
        }
        return pinned;
    }

    public final CountCache getPairStore(Context context) {
        Intrinsics.checkNotNullParameter(context, "context");
        CountCache pairs = KeyboardPrefs.myPairs;
        if (pairs == null) {
            synchronized (this) {
                pairs = KeyboardPrefs.myPairs;
                if (pairs == null) {
                    // The application context makes the file path independent of which Context the
                    // caller passed.
                    pairs = new CountCache(new File(context.getApplicationContext().getFilesDir(), "my_pairs.txt"));
                    KeyboardPrefs.myPairs = pairs;
                }
            }
        }
        return pairs;
    }

    public final WordList getWordStore(Context context) {
        Intrinsics.checkNotNullParameter(context, "context");
        WordList words = KeyboardPrefs.myWords;
        if (words == null) {
            synchronized (this) {
                words = KeyboardPrefs.myWords;
                if (words == null) {
                    words = new WordList(new File(context.getApplicationContext().getFilesDir(), "my_words.txt"));
                    KeyboardPrefs.myWords = words;
                }
            }
        }
        return words;
    }

    /** Empties the pinned clipboard items and removes their file. */
    public final void clearPinnedClipboard(Context context) {
        Intrinsics.checkNotNullParameter(context, "context");
        ClipboardHistory store = getClipboardStore(context);
        synchronized (store) {
            // Items are cleared under the store's monitor; the file is deleted afterwards, outside
            // the lock.
            store.items.clear();
        }
        try {
            new File(context.getApplicationContext().getFilesDir(), "clipboard_pinned.txt").delete();
        } catch (Exception e) {
        }
    }

    /** Writes the pinned clipboard items to their file, or deletes the file when there are none. */
    public final void savePinnedClipboard(Context context) {
        Intrinsics.checkNotNullParameter(context, "context");
        File file = new File(context.getApplicationContext().getFilesDir(), "clipboard_pinned.txt");
        File partial = new File(file.getPath() + ".tmp");
        String str;
        Charset charset;
        FileOutputStream stream;
        try {
            str = getClipboardStore(context).exportPinned();
            // An empty export deletes the file instead of leaving an empty one, matching
            // clearPinnedClipboard's end state.
            if (str.length() == 0) {
                file.delete();
                return;
            }
            charset = Charsets.UTF_8;
            Intrinsics.checkNotNullParameter(charset, "charset");
            stream = new FileOutputStream(partial);
        } catch (Exception e) {
            // Failing to export or open the file abandons the save silently, leaving any previous
            // file as it was.
            return;
        }
        try {
            TextUtilsKt.writeChunked(stream, str, charset);
        } catch (Throwable t) {
            // Close the stream, keeping the write failure as the one rethrown.
            try {
                TextUtilsKt.closeQuietly(stream, t);
                throw t;
            } catch (Exception e) {
                return;
            }
        }
        // Reached only after a successful write; the text replaces the file once closed, so a failed
        // write or close leaves the previous file as it was.
        try {
            stream.close();
            partial.renameTo(file);
        } catch (Exception e) {
        }
    }
}
