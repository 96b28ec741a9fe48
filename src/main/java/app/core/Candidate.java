package app.core;

import kotlin.jvm.internal.Intrinsics;

public final class Candidate {
    public final int distance;
    public final int frequency;
    public final String word;

    public Candidate(String word, int i, int j) {
        this.word = word;
        frequency = i;
        distance = j;
    }

    @Override
    public final boolean equals(Object obj) {
        if (this == obj)
            return true;
        if (!(obj instanceof Candidate))
            return false;
        Candidate candidate = (Candidate) obj;
        if (Intrinsics.areEqual(word, candidate.word) && frequency == candidate.frequency && distance == candidate.distance)
            return true;
        return false;
    }

    @Override
    public final int hashCode() {
        return (Integer.hashCode(distance) + (Integer
                .hashCode(frequency) + word
                .hashCode() * 31)
                * 31);
    }

    @Override
    public final String toString() {
        return (new StringBuilder("Candidate(word=")).append(word).append(", frequency=").append(frequency).append(", distance=").append(distance).append(")")
                .toString();
    }
}
