/*
 * The Android SDK level this code runs on, read once by reflection; null off Android.
 */
package i;

public final class a_2 {
  public static final Integer a = read();

  private static Integer read() {
    try {
      return Class.forName("android.os.Build$VERSION").getField("SDK_INT").getInt(null);
    } catch (Exception e) {
      return null;
    }
  }
}
