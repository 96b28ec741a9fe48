/*
 * Throwable.addSuppressed, looked up once by reflection; null on a platform that lacks it.
 */
package h;

import java.lang.reflect.Method;

public final class a_2 {
  public static final Method a = find();

  private static Method find() {
    try {
      return Throwable.class.getMethod("addSuppressed", Throwable.class);
    } catch (NoSuchMethodException e) {
      return null;
    }
  }
}
