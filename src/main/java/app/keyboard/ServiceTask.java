/*
 * Runnables posted by the input method service, with the action chosen by kind. Kind 0 evicts
 * expired clips, refreshes the panel and schedules the next expiry check. Kinds 1 and 2 both
 * request suggestions. Any other kind saves the bigram cache. Kind 0 and the default need
 * service.clips or service.bigrams to be assigned.
 */
package app.keyboard;

import app.core.ClipboardHistory;
import app.core.CountCache;

import com.selmevik.typo.keyboard.ime.TypoInputMethodService;

import kotlin.jvm.internal.Intrinsics;

public final class ServiceTask implements Runnable {
  public final TypoInputMethodService service;
  public final int kind;

  public ServiceTask(TypoInputMethodService service, int kind) {
    this.kind = kind;
    this.service = service;
  }

  @Override
  public final void run() {
    switch (this.kind) {
      case 0: 
        {
          // Evict expired clips, refresh the panel and schedule the next expiry check.
          TypoInputMethodService typoInputMethodService = this.service;
          ClipboardHistory clipboardHistory = typoInputMethodService.clips;
          if (clipboardHistory == null) {
            // A null clips is reported through throwUninitializedProperty. The throw after it
            // makes sure the branch never goes on to use the null.
            Intrinsics.throwUninitializedProperty("clips");
            throw  null;
          }
          clipboardHistory.evictExpired();
          typoInputMethodService.refreshClipboardPanel(false);
          typoInputMethodService.scheduleClipExpiry();
          return;
        }
      case 1: 
        {
          int ignored = TypoInputMethodService.logActive;
          this.service.requestSuggestions();
          return;
        }
      case 2: 
        {
          int ignored = TypoInputMethodService.logActive;
          this.service.requestSuggestions();
          return;
        }
      default: 
        {
          // Only reached when kind is not 0, 1 or 2. The bigram cache is written through save.
          CountCache bigrams = this.service.bigrams;
          if (bigrams == null) {
            Intrinsics.throwUninitializedProperty("pairs");
            throw  null;
          }
          bigrams.save();
          return;
        }
    }
  }
}
