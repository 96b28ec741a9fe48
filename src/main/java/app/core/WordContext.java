/*
 * Immutable result of splitSentence: the word found before the end of the given text or the marker
 * "<s>", whether that position was flagged as a sentence start, and the text left of it. equals,
 * hashCode and toString all cover these three fields.
 */
package app.core;
import kotlin.jvm.internal.Intrinsics;

// noinspection All
public final class WordContext {
    public final String word;
    public final boolean sentenceStart;
    public final CharSequence left;

    public WordContext(String word, boolean sentenceStart, CharSequence left) {
        Intrinsics.checkNotNullParameter(word, "word");
        Intrinsics.checkNotNullParameter(left, "left");
        this.word = word;
        this.sentenceStart = sentenceStart;
        this.left = left;
    }

    @Override
    public final boolean equals(Object other) {
        if (this == other) return true;
        else if (!(other instanceof WordContext)) {
            return false;
        } else {
            WordContext that = (WordContext) other;

            if (!Intrinsics.areEqual(this.word, that.word)) {
                return false;
            } else if (this.sentenceStart != that.sentenceStart) {
                return false;
            } else if (!Intrinsics.areEqual(this.left, that.left)) {
                return false;
            } else {
                return true;
            }
        }
    }

    @Override
    public final int hashCode() {
        // Combines the three field hashes with the multiplier 31, in the same field order that
        // equals checks them.
        return (this.word.hashCode() * 31 + Boolean
                .hashCode(this.sentenceStart)) * 31 + this.left.hashCode();
    }

    @Override
    public final String toString() {
        return "Context(word=" + this.word + ", sentenceStart=" +
                this.sentenceStart + ", left=" + this.left + ")";
    }
}
