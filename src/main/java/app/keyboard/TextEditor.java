/*
 * Edits the field through the service's current input connection. Each edit records the cursor
 * position it will leave in service.cursorHistory, so onUpdateSelection can tell the echo of the
 * keyboard's own edit from a move by the user. Without a connection reads give "" and edits do
 * nothing.
 */
package app.keyboard;

import android.view.inputmethod.InputConnection;

import com.selmevik.typo.keyboard.ime.TypoInputMethodService;

/** Text editing through the current input connection. */
public final class TextEditor {
  public final TypoInputMethodService service;

  public TextEditor(TypoInputMethodService service) {
    this.service = service;
  }

  /** Up to [n] characters before the cursor. */
  public final CharSequence textBeforeCursor(int n) {
    InputConnection ic = service.getCurrentInputConnection();
    CharSequence text = ic == null ? null : ic.getTextBeforeCursor(n, 0);
    return text == null ? "" : text;
  }

  /** Deletes [n] characters before the cursor. */
  public final void deleteBefore(int n) {
    InputConnection ic = service.getCurrentInputConnection();
    if (ic == null) return;
    if (service.cursorStart >= 0) {
      expect(Math.max(0, Math.min(service.cursorStart, service.cursorEnd) - n));
    }
    ic.deleteSurroundingText(n, 0);
  }

  /** Replaces the selection, if any, with [text] and puts the cursor after it. */
  public final void commitText(String text) {
    InputConnection ic = service.getCurrentInputConnection();
    if (ic == null) return;
    if (service.cursorStart >= 0) {
      expect(Math.min(service.cursorStart, service.cursorEnd) + text.length());
    }
    ic.commitText(text, 1);
  }

  private void expect(int position) {
    // The next edit starts where this one leaves the cursor.
    service.cursorHistory.addLast(position);
    service.cursorStart = position;
    service.cursorEnd = position;
  }
}
