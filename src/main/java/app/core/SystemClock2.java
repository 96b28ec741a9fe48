package app.core;

import java.io.Serializable;

public final class SystemClock2 implements l.a_2, Serializable {
    public static final SystemClock2 INSTANCE = new SystemClock2();
    public final boolean kotlinReflection = false;
    public transient SystemClock2 resolved;
    public final int revision = 0;

	@Override
	public final Object a() {
		return System.currentTimeMillis();
	}
	

    public final m.b_2 delegate() {
        if (kotlinReflection) {
            return new m.f();
        } else {
            return new m.c_2();
        }
    }

    @Override
    public final boolean equals(Object obj) {
        if (obj == this)
            return true;
        if (obj instanceof SystemClock2) {
            SystemClock2 systemclock2 = (SystemClock2) obj;
            if (revision == systemclock2.revision && m.a_2.a.equals(m.a_2.a) && delegate().equals(systemclock2.delegate()))
                return true;
            return false;
        }
        if (obj instanceof SystemClock2) {
            SystemClock2 resolvedClock;
            if (resolved == null) {
                resolved = this;
            }
            resolvedClock = resolved;
            return obj.equals(resolvedClock);
        } else {
            return false;
        }
    }

    @Override
    public final int hashCode() {
        delegate();
        return (1555800524 + delegate().hashCode() * 31) * 31 + 1861359133;
    }

    @Override
    public final String toString() {
        if (resolved == null) {
            resolved = this;
        }
        SystemClock2 systemclock2 = resolved;
        if (systemclock2 != this) {
            return systemclock2.toString();
        } else {
            return "function currentTimeMillis (Kotlin reflection is not available)";
        }
    }
}
