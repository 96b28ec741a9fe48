package app.core;

public final class SpellRules {
    public final double dominance = 6;
    public final boolean keepFirstLetter = true;
    public final int minScore = 30;
    public final double shortWordMultiplier = 3;
    public final int twoEditMinLength = 8;
    public final int fuzzyMinLength = 4;
    public final int minWordLength = 3;

    @Override
    public final boolean equals(Object obj) {
        if (this == obj)
            return true;
        if (!(obj instanceof SpellRules))
            return false;
        SpellRules enginerules = (SpellRules) obj;
        if (minWordLength != enginerules.minWordLength
                || fuzzyMinLength != enginerules.fuzzyMinLength
                || minScore != enginerules.minScore
                || java.lang.Double.compare(dominance, enginerules.dominance) != 0
                || java.lang.Double.compare(shortWordMultiplier, enginerules.shortWordMultiplier) != 0
                || twoEditMinLength != enginerules.twoEditMinLength
                || keepFirstLetter != enginerules.keepFirstLetter)
            return false;
        return true;
    }

    @Override
    public final int hashCode() {
        return (Boolean.hashCode(keepFirstLetter) + (Integer
                .hashCode(twoEditMinLength) + (java.lang.Double
                .hashCode(shortWordMultiplier) + (java.lang.Double
                .hashCode(dominance) + (Integer
                .hashCode(minScore) + (Integer
                .hashCode(fuzzyMinLength) + Integer.hashCode(minWordLength) * 31)
                * 31)
                * 31)
                * 31)
                * 31)
                * 31);
    }

    @Override
    public final String toString() {
        return (new StringBuilder("EngineRules(minWordLength=")).append(minWordLength).append(", fuzzyMinLength=").append(fuzzyMinLength).append(", minScore=").append(minScore)
                .append(", dominance=").append(dominance).append(", shortWordMultiplier=").append(shortWordMultiplier).append(", twoEditMinLength=")
                .append(twoEditMinLength).append(", keepFirstLetter=").append(keepFirstLetter).append(")").toString();
    }
}
