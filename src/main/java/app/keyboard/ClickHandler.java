/*
 * Click listener whose kind decides how listener is used. Kinds 0 and 1 cast it to an Function0 and
 * invoke it. Any other kind casts it to the input method service and toggles its clipboard panel.
 * A listener of the wrong type for its kind throws ClassCastException on click.
 */
package app.keyboard;

import android.view.View;

import com.selmevik.typo.keyboard.ime.TypoInputMethodService;

import kotlin.jvm.functions.Function0;

public final class ClickHandler implements View.OnClickListener {
  public final Object listener;
  public final int kind;

  public ClickHandler(int kind, Object listener) {
    this.kind = kind;
    this.listener = listener;
  }

  @Override
  public final void onClick(View it) {
    switch (this.kind) {
      case 0: 
        {
          int ignored = TypoInputMethodService.logActive;
          ((Function0)this.listener).invoke();
          return;
        }
      case 1: 
        {
          int ignored = TypoInputMethodService.logActive;
          ((Function0)this.listener).invoke();
          return;
        }
      default: 
        {
          // Toggles the clipboard panel.
          TypoInputMethodService service = (TypoInputMethodService)this.listener;
          View panel = service.clipboardPanel;
          // A missing panel counts as hidden, so the click asks for it to be shown. Visibility 0
          // is View.VISIBLE.
          boolean visible = false;
          if (panel != null) {
            if (panel.getVisibility() == 0) {
              visible = true;
            }
          }

          service.setClipboardPanelVisible(visible ^ true);
        }
    }
  }
}
