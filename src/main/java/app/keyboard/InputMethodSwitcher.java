/*
 * Moves to the next input method; false lets the switch go beyond this service's own subtypes.
 */
package app.keyboard;

import com.selmevik.typo.keyboard.ime.TypoInputMethodService;

public abstract class InputMethodSwitcher {
  public static final void switchInputMethod(TypoInputMethodService imeService) {
    imeService.switchToNextInputMethod(false);
  }
}
