/*
 * Hosts the keyboard service the way Android does: creates it, builds and lays out its input
 * view, hands it an EditText's input connection and starts input. Keys are pressed by touch
 * events on the KeyboardView.
 */
package com.selmevik.typo.keyboard.ime;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import app.keyboard.KeyType;
import app.keyboard.KeyboardView;
import app.keyboard.PlacedKey;
import app.keyboard.setup.KeyboardPrefs;
import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.util.ReflectionHelpers;

public abstract class KeyboardHarness {
  protected ServiceController<TypoInputMethodService> controller;
  protected TypoInputMethodService service;
  protected View input;
  protected KeyboardView keys;
  protected EditText field;
  private int selStart;
  private int selEnd;

  @Before
  public void clearStores() {
    // The stores are process-wide; each test starts with empty files and fresh stores.
    KeyboardPrefs.myWords = null;
    KeyboardPrefs.myPairs = null;
    KeyboardPrefs.clipboardPinned = null;
  }

  protected void start(int inputType, int imeOptions) {
    controller = Robolectric.buildService(TypoInputMethodService.class).create();
    service = controller.get();
    input = service.onCreateInputView();
    input.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
        View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
    input.layout(0, 0, 1080, input.getMeasuredHeight());
    keys = service.getKeyboardView();
    field = new EditText(service);
    field.setInputType(inputType);
    field.setImeOptions(imeOptions);
    focus(field);
    awaitWords();
  }

  /** Connects the service to [editText] as the host does when that field gains focus. */
  protected void focus(EditText editText) {
    EditorInfo info = new EditorInfo();
    selStart = editText.getSelectionStart();
    selEnd = editText.getSelectionEnd();
    ReflectionHelpers.setField(service, "mStartedInputConnection", editText.onCreateInputConnection(info));
    service.onStartInput(info, false);
    service.onStartInputView(info, false);
    settle();
  }

  /** Waits for the loader thread to publish the dictionaries. */
  protected void awaitWords() {
    try {
      service.getLoader().submit(() -> { }).get();
    } catch (Exception e) {
      throw new AssertionError(e);
    }
    settle();
  }

  /**
   * Reports a moved selection to the service as the host does after each edit, lets the
   * suggestion thread finish and runs what it posted to the main thread.
   */
  protected void settle() {
    for (int i = 0; i < 3; i++) {
      int start = field.getSelectionStart();
      int end = field.getSelectionEnd();
      if (start != selStart || end != selEnd) {
        service.onUpdateSelection(selStart, selEnd, start, end, -1, -1);
        selStart = start;
        selEnd = end;
      }
      try {
        service.getSuggester().submit(() -> { }).get();
      } catch (Exception e) {
        throw new AssertionError(e);
      }
      shadowOf(Looper.getMainLooper()).idle();
    }
  }

  protected PlacedKey key(String label) {
    for (PlacedKey placed : keys.getKeyRects()) {
      if (placed.key.type == KeyType.CHAR && placed.key.output.equals(label)) return placed;
    }
    throw new AssertionError("no key " + label);
  }

  protected PlacedKey key(KeyType type) {
    for (PlacedKey placed : keys.getKeyRects()) {
      if (placed.key.type == type) return placed;
    }
    throw new AssertionError("no key " + type);
  }

  protected void touch(PlacedKey placed, int action) {
    long now = SystemClock.uptimeMillis();
    MotionEvent event = MotionEvent.obtain(now, now, action, placed.bounds.centerX(), placed.bounds.centerY(), 0);
    keys.dispatchTouchEvent(event);
    event.recycle();
  }

  protected void tap(PlacedKey placed) {
    touch(placed, MotionEvent.ACTION_DOWN);
    touch(placed, MotionEvent.ACTION_UP);
    settle();
  }

  /** Types lower-case letters and spaces through their keys. */
  protected void type(String text) {
    for (char c : text.toCharArray()) {
      tap(c == ' ' ? key(KeyType.SPACE) : key(String.valueOf(c)));
    }
  }

  protected String text() {
    return field.getText().toString();
  }

  protected String slot(int index) {
    return service.getSuggestionViews()[index].getText().toString();
  }
}
