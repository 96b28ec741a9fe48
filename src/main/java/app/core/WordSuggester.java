/*
 * Suggests dictionary corrections for a typed word and tells whether a word is known.
 * singleEditCandidates builds every one-edit variant from the language's alphabet and keeps those
 * found in words. generateEdits scans the words range for the first letter, and for the second
 * letter if it differs, and keeps entries at distance exactly two. Both build Candidate objects
 * from the parallel words and frequencies arrays and sort them with CandidateOrder. isKnown checks
 * words first and then a sorted table of hash halves. words, frequencies and wordHashes are set
 * once in the constructor and never changed here.
 */
package app.core;

import java.util.Collections;
import kotlin.Pair;
import kotlin.collections.CollectionsKt;
import kotlin.collections.MapsKt;
import kotlin.jvm.internal.Intrinsics;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.List;

// noinspection All
public final class WordSuggester {
    /**
     * Dictionary entries. A non-negative Arrays.binarySearch result is an index into both this array and
     * frequencies, so the two must stay parallel.
     */
    public final String[] words;
    public final int[] frequencies;
    /**
     * Holds the upper 32 bits of each word's 64-bit hash as isKnown computes it.
     * Arrays.binarySearch needs this array sorted in ascending order.
     */
    public final int[] wordHashes;
    public final HashMap rareWords;
    /**
     * Letters used for substitutions and insertions: 30 letters for Swedish, 26 otherwise.
     */
    public final String alphabet;

    public WordSuggester(Language dictionaryLanguage, String[] words,
                         int[] dictionaryFrequencies, HashMap rareWords,
                         int[] dictionarySignature) {
        Intrinsics.checkNotNullParameter(words, "words");
        this.words = words;
        this.frequencies = dictionaryFrequencies;
        this.rareWords = rareWords;
        this.wordHashes = dictionarySignature;

        String alphabetSwedish = "abcdefghijklmnopqrstuvwxyzåäöé";
        String alphabetEnglish = "abcdefghijklmnopqrstuvwxyz";

        // Any language other than SWEDISH, including null, gets the 26-letter English alphabet.
        if (dictionaryLanguage == Language.SWEDISH) {
            this.alphabet = alphabetSwedish;
        } else {
            this.alphabet = alphabetEnglish;
        }
    }

    /**
     * Adds word as a Candidate tagged 1 when all of these hold: it has at least two chars, it
     * differs from the typed s, it is new to hashSet, and Arrays.binarySearch finds it in words. hashSet is
     * shared across all edit kinds, so a string reached by two different edits is looked up and
     * added once; hashSet.add returning false marks the repeat.
     */
    public static final void addIfKnown(String s, HashSet hashSet, WordSuggester suggester, ArrayList arrayList, String word) {
        if (word.length() < 2 || word.equals(s) || !hashSet.add(word))
            return;
        int index = Arrays.binarySearch(suggester.words, word);
        if (index >= 0)
            arrayList.add(new Candidate(suggester.words[index], suggester.frequencies[index], 1));
    }

    /**
     * Exact entries in words are checked first, and only misses go to the hash table. So a word
     * outside words still counts as known if the upper half of its hash is present, and two words
     * sharing those 32 bits can't be told apart.
     */
    public final boolean isKnown(String word) {
        if (Arrays.binarySearch(this.words, word) >= 0)
            return true;

        // FNV-1a over the characters followed by a 64-bit mix; the upper half is looked up in the sorted hash table
        long h = -3750763034362895579L;
        int n = word.length();
        for (int i = 0; i < n; i++) {
            h = (h ^ word.charAt(i)) * 1099511628211L;
        }
        h = (h ^ (h >>> 30)) * -4658895280553007687L;
        h = (h ^ (h >>> 27)) * -7723592293110705685L;
        h ^= h >>> 31;
        // Only the upper 32 bits are kept, to match the int entries of wordHashes.
        int h32 = (int) (h >>> 32);

        return Arrays.binarySearch(this.wordHashes, h32) >= 0;
    }

    /**
     * Returns a pair (start, end) with end exclusive. start is the Arrays.binarySearch result, or -i-1 when that
     * result is negative. end advances past each following entry for which entry.startsWith(prefix)
     * holds. If start is 5 and entries 5, 6 and 7 pass but 8 fails, the pair is (5, 8); if entry 5
     * fails at once, the range is empty as (5, 5).
     */
    public final Pair<Integer, Integer> prefixRange(String prefix) {
        String[] dictionary = this.words;
        int i = Arrays.binarySearch(dictionary, prefix);
        if (i < 0)
            i = -i - 1;

        int j = i;
        while (j < dictionary.length && dictionary[j].startsWith(prefix)) {
            j++;
        }
        return new Pair<>(i > j ? Integer.valueOf(j) :
                Integer.valueOf(i), Integer.valueOf(j));
    }

    /**
     * Returns the one-edit variants of s that are found in words, generated as deletions, adjacent
     * swaps, substitutions and insertions in that order. With n letters and an alphabet of A
     * letters that holds them, up to n + (n-1) + n(A-1) + (n+1)A strings are tried. For a
     * four-letter word in English that is 4 + 3 + 100 + 130 = 237 lookups.
     */
    public final List singleEditCandidates(String s) {
        int n = s.length();
        // Empty input, and input over 40 chars, returns an empty list without any lookups, which bounds
        // the work per call.
        if (n == 0 || n > 40) {
            return CollectionsKt.emptyList();
        }

        HashSet hashSet = new HashSet();
        ArrayList arrayList = new ArrayList();
        StringBuilder sb = new StringBuilder(n + 1);

        for (int i = 0; i < n; i++) {
            sb.setLength(0);
            sb.append(s, 0, i);
            sb.append(s, i + 1, n);
            String deletion = sb.toString();
            Intrinsics.checkNotNullExpressionValue(deletion, "toString(...)");
            addIfKnown(s, hashSet, this, arrayList, deletion);
        }

        char[] charArray = s.toCharArray();
        Intrinsics.checkNotNullExpressionValue(charArray, "toCharArray(...)");

        // Each swap is undone right after its lookup, so charArray is back to s for the next
        // position and for the substitution pass that reuses it. Swapping two equal letters gives
        // s itself, which addIfKnown rejects.
        for (int i = 0; i < n - 1; i++) {
            char c = charArray[i];
            charArray[i] = charArray[i + 1];
            charArray[i + 1] = c;
            addIfKnown(s, hashSet, this, arrayList, new String(charArray));
            charArray[i + 1] = charArray[i];
            charArray[i] = c;
        }

        for (int i = 0; i < n; i++) {
            char c = charArray[i];
            int alphabetLength = this.alphabet.length();
            for (int i2 = 0; i2 < alphabetLength; i2++) {
                char charAt = this.alphabet.charAt(i2);
                if (charAt != c) {
                    charArray[i] = charAt;
                    addIfKnown(s, hashSet, this, arrayList, new String(charArray));
                }
            }
            // Restores the original letter before moving on, so each variant differs from s in
            // exactly one position.
            charArray[i] = c;
        }

        // i runs to n inclusive, so a letter can also be appended after the last one.
        for (int i = 0; i <= n; i++) {
            int alphabetLength = this.alphabet.length();
            for (int i2 = 0; i2 < alphabetLength; i2++) {
                char charAt = this.alphabet.charAt(i2);
                sb.setLength(0);
                sb.append(s, 0, i);
                sb.append(charAt);
                sb.append(s, i, n);
                String insertion = sb.toString();
                Intrinsics.checkNotNullExpressionValue(insertion, "toString(...)");
                addIfKnown(s, hashSet, this, arrayList, insertion);
            }
        }

        // Sorting is skipped for zero or one candidate.
        if (arrayList.size() > 1) {
            Collections.sort(arrayList, new CandidateOrder(1));
        }

        return arrayList;
    }

    // Dictionary words of at least six letters that start with the same letter (or with the first two letters
    // swapped) and lie at a restricted Damerau-Levenshtein distance of exactly two
    public final List generateEdits(String word) {
        // Words shorter than 3 or longer than 24 chars return an empty list. The lower bound also makes
        // sure charAt(1) below exists.
        int n = word.length();
        if (n < 3 || n > 24) {
            return CollectionsKt.emptyList();
        }

        ArrayList result = new ArrayList();

        String first = word.substring(0, 1);
        Intrinsics.checkNotNullExpressionValue(first, "substring(...)");

        // Insertion order makes the first-letter scan run before the second-letter one; when both
        // letters are equal, only one scan runs.
        LinkedHashSet set = new LinkedHashSet(MapsKt.mapCapacity(1));
        set.add(first);

        if (word.charAt(1) != word.charAt(0)) {
            String second = word.substring(1, 2);
            Intrinsics.checkNotNullExpressionValue(second, "substring(...)");
            set.add(second);
        }

        Iterator iter = set.iterator();
        Intrinsics.checkNotNullExpressionValue(iter, "iterator(...)");

        while (iter.hasNext()) {
            String prefix = (String) iter.next();
            Intrinsics.checkNotNullExpressionValue(prefix, "next(...)");
            Pair<Integer, Integer> filtered = this.prefixRange(prefix);

            int startIndex = filtered.getFirst();
            int endIndex = filtered.getSecond();
            int rangeSize = endIndex - startIndex;
            for (int wordIndex = startIndex; wordIndex < rangeSize + startIndex; wordIndex++) {
                String candidate = this.words[wordIndex];
                // Skips candidates under six letters and those whose length differs from word by
                // more than two, before any distance work; the latter could never reach exactly
                // two.
                if (candidate.length() < 6 ||
                        Math.abs(candidate.length() - n) > 2)
                    continue;

                // Under the second-letter prefix, a candidate is kept only if its first two
                // letters are word's first two swapped. For example, word "esparate" accepts
                // candidates starting with "se".
                if (prefix.equals(first) || (
                                candidate.length() > 1 &&
                                        candidate.charAt(0) == word.charAt(1) &&
                                        candidate.charAt(1) == word.charAt(0)
                )) {
                    int distance;
                    distanceCheck:
                    {
                        if (Math.abs(word.length() - candidate.length()) > 2) {
                            distance = 3;
                        } else {
                            // Three rolling rows replace the full matrix: previousRow holds row-1,
                            // twoRowsBack holds row-2 for the transposition step, and currentRow
                            // is the row being written. Row 0 is just the column index.
                            int[] twoRowsBack = new int[candidate.length() + 1];
                            int[] previousRow = new int[candidate.length() + 1];
                            for (int col = 0; col < previousRow.length; col++) {
                                previousRow[col] = col;
                            }
                            int[] currentRow = new int[candidate.length() + 1];

                            int rows = word.length();
                            if (1 <= rows) {
                                int row = 1;
                                while (true) {
                                    currentRow[0] = row;
                                    int cols = candidate.length();
                                    int rowMin = row;

                                    for (int col = 1; col <= cols; col++) {
                                        int prevCol = col - 1;
                                        int cost = word.charAt(row - 1) == candidate.charAt(prevCol) ? 0 : 1;
                                        int best = Math.min(previousRow[col] + 1,
                                                Math.min(currentRow[prevCol] + 1, previousRow[prevCol] + cost));

                                        if (row > 1 && col > 1) {
                                            int twoBack = col - 2;
                                            // A swap of two adjacent letters costs one, taken from
                                            // the cell two rows and two columns back.
                                            if (word.charAt(row - 1) == candidate.charAt(twoBack) &&
                                                    word.charAt(row - 2) == candidate.charAt(prevCol)) {
                                                best = Math.min(best, twoRowsBack[twoBack] + 1);
                                            }
                                        }

                                        currentRow[col] = best;
                                        if (best < rowMin) {
                                            rowMin = best;
                                        }
                                    }

                                    // once a whole row is above two, the final distance can't get back to two
                                    if (rowMin > 2) {
                                        distance = 3;
                                        break distanceCheck;
                                    }

                                    if (row == rows) {
                                        previousRow = currentRow;
                                        break;
                                    }

                                    // Rotates the rows: the old row-1 array becomes twoRowsBack,
                                    // and the stale row-2 array is reused as the next currentRow.
                                    row++;
                                    int[] recycled = previousRow;
                                    previousRow = currentRow;
                                    currentRow = twoRowsBack;
                                    twoRowsBack = recycled;
                                }
                            }
                            // The last cell of the last row is the distance. For example,
                            // "seperete" against "separate" differs at two positions, yields 2,
                            // and is added.
                            distance = previousRow[candidate.length()];
                        }
                    }

                    // Only exactly two is kept, so a one-edit match such as a single adjacent swap
                    // is not returned here.
                    if (distance == 2) {
                        result.add(new Candidate(candidate, this.frequencies[wordIndex], 2));
                    }
                }
            }
        }

        if (result.size() > 1) {
            Collections.sort(result, new CandidateOrder(2));
        }

        return result;
    }
}
