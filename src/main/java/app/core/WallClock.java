/*
 * Supplies the current wall-clock time in milliseconds as a Kotlin no-argument function, and as a
 * single shared instance. Its equality, hash and text all go through a class reference to System,
 * so two of these clocks with the same revision compare equal. The lazily filled resolved field is
 * transient, so after deserialization toString refills it before use.
 */
package app.core;

import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.CallableReference;
import kotlin.jvm.internal.ClassBasedDeclarationContainer;
import kotlin.jvm.internal.ClassReference;
import kotlin.jvm.internal.PackageReference;
import java.io.Serializable;

public final class WallClock implements Function0<Long>, Serializable {
    public static final WallClock INSTANCE = new WallClock();
    /**
     * Always false here, so delegate() takes the ClassReference branch.
     */
    public final boolean kotlinReflection = false;
    public transient WallClock resolved;
    public final int revision = 0;

	@Override
	public final Long invoke() {
		return System.currentTimeMillis();
	}
	

    /**
     * Builds a new reference object on each call, so equals and hashCode compare references by
     * value rather than by identity.
     */
    public final ClassBasedDeclarationContainer delegate() {
        if (kotlinReflection) {
            return new PackageReference(System.class, "");
        } else {
            return new ClassReference(System.class);
        }
    }

    @Override
    public final boolean equals(Object obj) {
        if (obj == this)
            return true;
        if (obj instanceof WallClock) {
            WallClock other = (WallClock) obj;
            // Both clocks yield a ClassReference to System, so revision decides the result.
            if (revision == other.revision && CallableReference.NO_RECEIVER.equals(CallableReference.NO_RECEIVER) && delegate().equals(other.delegate()))
                return true;
            return false;
        }
        if (obj instanceof WallClock) {
            WallClock resolvedClock;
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
        // Mixes two fixed constants with the delegate's hash, which keeps it consistent with
        // equals.
        return (1555800524 + delegate().hashCode() * 31) * 31 + 1861359133;
    }

    @Override
    public final String toString() {
        // A null resolved, as after deserialization, is set to this clock, which gives the fixed
        // text below.
        if (resolved == null) {
            resolved = this;
        }
        WallClock resolvedClock = resolved;
        if (resolvedClock != this) {
            return resolvedClock.toString();
        } else {
            return "function currentTimeMillis (Kotlin reflection is not available)";
        }
    }
}
