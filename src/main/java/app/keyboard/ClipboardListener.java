/*
 * Keeps clipboard history in step with the system clipboard. On each primary clip change the
 * service captures the new clip first, then redraws the panel so it shows the new entry.
 */
package app.keyboard;

import android.content.ClipboardManager;

import com.selmevik.typo.keyboard.ime.TypoInputMethodService;

/** Captures copied text when the clipboard changes and refreshes the clipboard panel. */
public final class ClipboardListener implements ClipboardManager.OnPrimaryClipChangedListener {
  public final TypoInputMethodService service;

  public ClipboardListener(TypoInputMethodService service) {
    this.service = service;
  }

  @Override
  public final void onPrimaryClipChanged() {
    int ignored = TypoInputMethodService.logActive;
    this.service.captureClipboard();
    this.service.refreshClipboardPanel(false);
  }
}
