/*
 * Loader task for the enabled languages, run on the service's loader thread: reads the spelling
 * dictionaries and the next-word tables from the assets, publishes them on the service, then asks
 * for suggestions again on the main thread.
 */
package app.keyboard;

import app.core.DictionaryLoader;
import app.core.Language;
import app.core.SpellChecker;

import com.selmevik.typo.keyboard.ime.TypoInputMethodService;

import java.util.Set;

public final class LanguageLoader implements Runnable {
  public final TypoInputMethodService service;
  public final Set<Language> languages;

  public LanguageLoader(TypoInputMethodService service, Set<Language> languages) {
    this.service = service;
    this.languages = languages;
  }

  @Override
  public final void run() {
    DictionaryLoader assets = new DictionaryLoader(new ServiceCallbacks(service, 0), service.personalWords);
    SpellChecker checker = assets.loadDictionaries(languages);
    service.dictionary = assets.withNextWords(languages, service.bigrams);
    service.predictor = checker;
    service.mainHandler.post(new ServiceTask(service, 1));
  }
}
