/*
 * Throwable.addSuppressed, looked up once by reflection; null on a platform that lacks it.
 */
package app.core;

import java.lang.reflect.Method;

public final class ReflectThrowable {
  public static final Method addSuppressed = find();

  private static Method find() {
    try {
      return Throwable.class.getMethod("addSuppressed", Throwable.class);
    } catch (NoSuchMethodException e) {
      return null;
    }
  }
}
