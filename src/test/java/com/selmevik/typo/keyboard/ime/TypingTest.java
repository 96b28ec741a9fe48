/*
 * Typing tests driven through KeyboardHarness touches. They cover letters with one-shot and locked
 * shift, the two symbol layers, held keys, the enter key's editor action, the opening layer of
 * number fields, and the globe key's language cycle. Each tap settles the service before the field
 * text or the keyboard state is checked.
 */
package com.selmevik.typo.keyboard.ime;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.text.InputType;
import android.view.MotionEvent;
import android.view.inputmethod.EditorInfo;
import app.keyboard.KeyType;
import app.keyboard.Layer;
import app.keyboard.PlacedKey;
import app.keyboard.ShiftState;
import java.time.Duration;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class TypingTest extends KeyboardHarness {
  private static final int TEXT = InputType.TYPE_CLASS_TEXT;

  @Test
  public void typesLettersShiftSymbolsAndDigits() {
    start(TEXT, EditorInfo.IME_ACTION_UNSPECIFIED);
    type("hi");
    tap(key(KeyType.SHIFT));
    // One shift tap capitalises only the next letter: "a" gives "A", while "1" and the later "b"
    // come out plain.
    tap(key("a"));
    tap(key("1"));
    tap(key(KeyType.SYMBOLS));
    tap(key("@"));
    tap(key(KeyType.MORE_SYMBOLS));
    tap(key("π"));
    tap(key(KeyType.LETTERS));
    tap(key("b"));
    assertEquals("hiA1@πb", text());
  }

  @Test
  public void doubleShiftLocksCaps() {
    start(TEXT, EditorInfo.IME_ACTION_UNSPECIFIED);
    // Two shift taps in a row lock caps, so every letter of "ok" comes out upper case.
    tap(key(KeyType.SHIFT));
    tap(key(KeyType.SHIFT));
    assertEquals(ShiftState.LOCKED, service.getShiftState());
    type("ok");
    assertEquals("OK", text());
  }

  @Test
  public void heldBackspaceRepeatsAndLongPressTypesAlternative() {
    start(TEXT, EditorInfo.IME_ACTION_UNSPECIFIED);
    type("abcdef");
    PlacedKey backspace = key(KeyType.BACKSPACE);
    touch(backspace, MotionEvent.ACTION_DOWN);
    // Holding backspace for 500 ms lets the key repeat, so at least two of the six letters are
    // gone.
    shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
    touch(backspace, MotionEvent.ACTION_UP);
    assertEquals(true, text().length() <= 4);
    int left = text().length();
    PlacedKey n = key("n");
    touch(n, MotionEvent.ACTION_DOWN);
    // A 400 ms hold on "n" types its long-press alternative "ñ" instead of "n".
    shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(400));
    touch(n, MotionEvent.ACTION_UP);
    assertEquals("ñ", text().substring(left));
  }

  @Test
  public void enterPerformsTheEditorAction() {
    start(TEXT, EditorInfo.IME_ACTION_SEND);
    // The enter label follows the field's IME_ACTION_SEND option. Tapping enter passes that action
    // id to the field's editor action listener.
    assertEquals("Send", keys.getEnterLabel());
    int[] action = {0};
    field.setOnEditorActionListener((v, id, e) -> { action[0] = id; return true; });
    tap(key(KeyType.ENTER));
    assertEquals(EditorInfo.IME_ACTION_SEND, action[0]);
  }

  @Test
  public void numberFieldOpensOnSymbols() {
    start(InputType.TYPE_CLASS_NUMBER, 0);
    assertEquals(Layer.SYMBOLS, keys.getLayout().layer);
  }

  @Test
  public void globeCyclesLanguagesAndLayouts() {
    start(TEXT, 0);
    tap(key(KeyType.GLOBE));
    String first = service.controller.currentLanguage.code;
    // Whichever language the first globe tap lands on, only the Swedish layout has the "å" key,
    // and a second tap flips back to the other language.
    boolean swedish = first.equals("sv");
    assertEquals(swedish, hasKey("å"));
    tap(key(KeyType.GLOBE));
    assertEquals(!swedish, hasKey("å"));
  }

  private boolean hasKey(String label) {
    try { key(label); return true; } catch (AssertionError e) { return false; }
  }
}
