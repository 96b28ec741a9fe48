/*
 * One callback class for several uses of the input method service, with kind chosen at
 * construction. As an Function0, kind 0 returns the dictionary, 1 hides the clipboard panel, 2 clears
 * pinned clips and refreshes the panel, and any other kind returns the predictor. As a
 * Function1, invoke loads an asset by name.
 */
package app.keyboard;

import app.keyboard.setup.DictionaryStore;
import app.keyboard.setup.KeyboardPrefs;

import com.selmevik.typo.keyboard.ime.TypoInputMethodService;

import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function1;

import java.io.InputStream;

import kotlin.Unit;

import kotlin.jvm.internal.Intrinsics;

/** Callbacks bound to the input method service; [kind] selects which one. */
public final class ServiceCallbacks implements Function0, Function1 {
  public final TypoInputMethodService service;
  public final int kind;

  public ServiceCallbacks(TypoInputMethodService service, int kind) {
    this.kind = kind;
    this.service = service;
  }

  @Override
  public final Object invoke() {
    switch (this.kind) {
      case 0: 
        return this.service.dictionary;
      case 1: 
        {
          int ignored = TypoInputMethodService.logActive;
          this.service.setClipboardPanelVisible(false);
          return Unit.INSTANCE;
        }
      case 2: 
        {
          int ignored = TypoInputMethodService.logActive;
          DictionaryStore store = KeyboardPrefs.store;
          TypoInputMethodService service = this.service;
          // Clears pinned clips through the shared KeyboardPrefs store, removes any queued
          // clipCleanup from the main handler, and only then refreshes the panel.
          store.clearPinnedClipboard(service);
          service.mainHandler.removeCallbacks(service.clipCleanup);
          service.refreshClipboardPanel(false);
          return Unit.INSTANCE;
        }
      default: 
        return this.service.predictor;
    }
  }

  @Override
  public final Object invoke(Object file) {
    // file must be a String asset name; any other type fails the cast. Failures from
    // AssetManager.open, such as IOException, are rethrown unwrapped through sneakyThrow, although
    // open declares no checked exception.
    try {
      String name = (String) file;
      int ignored = TypoInputMethodService.logActive;
      Intrinsics.checkNotNullParameter(name, "it");
      InputStream stream = this.service.getAssets().open(name);
      Intrinsics.checkNotNullExpressionValue(stream, "open(...)");
      return stream;
    } catch (Throwable thrown) {
      throw sneakyThrow(thrown);
    }
  }

  /** Rethrows [thrown] unchanged, checked or not, without declaring it. */
  @SuppressWarnings("unchecked")
  private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
    // The unchecked cast to T lets a checked exception pass as unchecked. The RuntimeException
    // return type only lets callers write "throw sneakyThrow(...)"; the method never returns.
    throw (T) thrown;
  }
}
