/*
 * Delayed task that fires when a long press times out. run acts only while the KeyState is still a
 * value in the view's activePointers map, so a key released before the delay triggers nothing.
 */
package app.keyboard;

import android.view.HapticFeedbackConstants;
import kotlin.jvm.functions.Function0;

import java.util.HashMap;

/**
 * Long-press action: if the key is still held, marks it pressed, gives haptic feedback and runs
 * the callback.
 */
public final class LongPressRunnable implements Runnable {

  public final KeyboardView view;

  public final KeyState key;

  public final Function0 callback;

  public LongPressRunnable(KeyboardView view, KeyState key, Function0 callback) {
    this.view = view;
    this.key = key;
    this.callback = callback;
  }

  @Override
  public final void run() {
    HashMap pointers = this.view.activePointers;
    KeyState heldKey = this.key;
    if (pointers.containsValue(heldKey)) {
      heldKey.pressed = true;
      this.view.performHapticFeedback(HapticFeedbackConstants.LONG_PRESS);
      this.callback.invoke();
    }
  }
}
