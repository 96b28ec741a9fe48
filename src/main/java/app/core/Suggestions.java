/*
 * Holds one suggestion result as a value: the typed text, an optional autocorrect target, the
 * candidate items and a predicted flag.
 */
package app.core;

import kotlin.jvm.internal.Intrinsics;
import kotlin.collections.CollectionsKt;
import java.util.List;

public final class Suggestions {
    /**
     * Shared empty result, with no typed text, no autocorrect and no items.
     */
    public static final Suggestions EMPTY = new Suggestions("", null, CollectionsKt.emptyList(), false);
    public final List<String> items;
    public final String typed;
    public final String autocorrect;
    public final boolean predicted;
    public Suggestions(String typed, String autocorrect, List<String> items, boolean predicted) {
        this.typed = typed;
        this.autocorrect = autocorrect;
        this.items = items;
        this.predicted = predicted;
    }

    @Override
    public final boolean equals(Object other) { if (this == other){return true;} if (!(other instanceof Suggestions)){return false;} Suggestions s = (Suggestions) other; return Intrinsics.areEqual(this.typed, s.typed) && Intrinsics.areEqual(this.autocorrect, s.autocorrect) && Intrinsics.areEqual(this.items, s.items) && this.predicted == s.predicted; }
    @Override
    public final int hashCode() { return ((((this.typed.hashCode()*31+(autocorrect==null?0:autocorrect.hashCode()))*31+items.hashCode())*31)+Boolean.hashCode(predicted)); }
    @Override
    public final String toString() { return "Suggestions(typed=" + this.typed + ", autocorrect=" + this.autocorrect + ", items=" + this.items + ", predicted=" + this.predicted + ")"; }
}
