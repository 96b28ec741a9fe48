/*
 * Stores what is needed to reverse one autocorrection: the text the user typed, the text that
 * replaced it and the delimiter that triggered it.
 */
package app.core;

import kotlin.jvm.internal.Intrinsics;

public final class Undo {
    public final String original;
    public final String replacement;
    public final String delimiter;
    public Undo(String original, String replacement, String delimiter) {
        this.original = original;
        this.replacement = replacement;
        this.delimiter = delimiter;
    }

    @Override
    public final boolean equals(Object other) { if (this == other){return true;} if (!(other instanceof Undo)){return false;} Undo u = (Undo) other; return Intrinsics.areEqual(this.original, u.original) && Intrinsics.areEqual(this.replacement, u.replacement) && Intrinsics.areEqual(this.delimiter, u.delimiter); }
    @Override
    public final int hashCode() { return (((this.original.hashCode()*31+replacement.hashCode())*31)+delimiter.hashCode()); }
    @Override
    public final String toString() { return "Undo(original=" + this.original + ", replacement=" + this.replacement + ", delimiter=" + this.delimiter + ")"; }
}
