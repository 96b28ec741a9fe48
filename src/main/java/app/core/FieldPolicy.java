package app.core;

public final class FieldPolicy {
    public static final FieldPolicy ORDINARY = new FieldPolicy(true, true, true, false, "ordinary");
    public final String reason;
    public final boolean correct;
    public final boolean suggest;
    public final boolean learn;
    public final boolean numeric;

    public FieldPolicy(boolean correct, boolean suggest, boolean learn, boolean numeric, String reason) {
        this.correct = correct;
        this.suggest = suggest;
        this.learn = learn;
        this.numeric = numeric;
        this.reason = reason;
    }

    @Override
    public final boolean equals(Object obj) {
        if (this == obj)
            return true;
        if (!(obj instanceof FieldPolicy))
            return false;
        FieldPolicy fieldpolicy = (FieldPolicy) obj;
        if (correct != fieldpolicy.correct || suggest != fieldpolicy.suggest || learn != fieldpolicy.learn || numeric != fieldpolicy.numeric || !reason.equals(fieldpolicy.reason))
            return false;
        return true;
    }

    @Override
    public final int hashCode() {
        return (reason.hashCode() + (Boolean.hashCode(numeric) + (Boolean.hashCode(learn) + (Boolean.hashCode(suggest) + Boolean.hashCode(correct) * 31)
                * 31)
                * 31)
                * 31);
    }

    @Override
    public final String toString() {
        return (new StringBuilder("FieldPolicy(correct=")).append(correct).append(", suggest=").append(suggest).append(", learn=").append(learn).append(", numeric=").append(numeric)
                .append(", reason=").append(reason).append(")")
                .toString();
    }
}
