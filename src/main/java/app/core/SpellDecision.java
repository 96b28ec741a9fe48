package app.core;

import kotlin.jvm.internal.Intrinsics;

public final class SpellDecision {
    public final Language language;
    public final boolean correct;
    public final String original;
    public final String reason;
    public final String replacement;

    public SpellDecision(boolean correct, String original, String replacement, String reason, Language language) {
        this.correct = correct;
        this.original = original;
        this.replacement = replacement;
        this.reason = reason;
        this.language = language;
    }

    @Override
    public final boolean equals(Object obj) {
        if (this == obj)
            return true;
        if (!(obj instanceof SpellDecision))
            return false;
        SpellDecision spelldecision = (SpellDecision) obj;
        if (correct == spelldecision.correct && Intrinsics.areEqual(original, spelldecision.original)
                && Intrinsics.areEqual(replacement, spelldecision.replacement)
                && reason.equals(spelldecision.reason)
                && language == spelldecision.language)
            return true;
        return false;
    }

    @Override
    public final int hashCode() {
        int i;
        if (language == null)
            i = 0;
        else
            i = language.hashCode();
        return i + (reason
                .hashCode() + ((replacement == null ? 0 : replacement
                .hashCode()) + ((original == null ? 0 : original
                .hashCode()) + Boolean.hashCode(correct) * 31)
                * 31)
                * 31)
                * 31;
    }

    @Override
    public final String toString() {
        return (new StringBuilder("Decision(correct=")).append(correct).append(", original=").append(original).append(", replacement=").append(replacement).append(", reason=")
                .append(reason).append(", language=").append(language).append(")")
                .toString();
    }
}
