/*
 * Holds the decoded table from readWordTable. Word id i names words[i], and its entries are the
 * ids and weights from offsets[i] up to offsets[i+1], with listHeaders[i] holding that list's
 * header byte, or 0 when the list is empty.
 */
package app.core;

import java.util.HashMap;

// noinspection All
public final class WordTable {
    public final String[] words;
    public final HashMap rareWords;
    public final int[] firstFrequents;
    public final int[] secondFrequents;
    public final int[] offsets;
    public final byte[] listHeaders;
    public final char[] ids;
    public final byte[] weights;

    public WordTable(String[] words, HashMap rareWords, int[] firstFrequents, int[] secondFrequents,
                     int[] offsets, byte[] listHeaders, char[] ids, byte[] weights) {
        this.words = words;
        this.rareWords = rareWords;
        this.firstFrequents = firstFrequents;
        this.secondFrequents = secondFrequents;
        this.offsets = offsets;
        this.listHeaders = listHeaders;
        this.ids = ids;
        this.weights = weights;
    }
}
