/*
 * The Android SDK level this code runs on, read once by reflection; null off Android.
 */
package app.core;

public final class ReflectSdkVersion {
  public static final Integer sdkVersion = read();

  private static Integer read() {
    try {
      return Class.forName("android.os.Build$VERSION").getField("SDK_INT").getInt(null);
    } catch (Exception e) {
      return null;
    }
  }
}
