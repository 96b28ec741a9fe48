/*
 * Two-stage suggestion request between a worker and the main thread. The default kind is the
 * worker stage: if requestId still equals service.requestToken, it computes suggestions for the
 * text and posts a kind 0 copy holding the results to mainHandler. Kind 0 applies them only if the
 * token is still the same. Checking the token at both stages drops results for text that has
 * changed since the request.
 */
package app.keyboard;

import app.core.SuggestionEngine;
import app.core.Suggestions;

import com.selmevik.typo.keyboard.ime.TypoInputMethodService;

import kotlin.jvm.internal.Intrinsics;

public final class ServiceCallbackTask implements Runnable {
  public final TypoInputMethodService service;
  public final int requestId;
  public final Object payload;
  public final int kind;

  public ServiceCallbackTask(int requestId, TypoInputMethodService service, Object payload, int kind) {
    this.kind = kind;
    this.requestId = requestId;
    this.service = service;
    this.payload = payload;
  }

  @Override
  public final void run() {
    switch (this.kind) {
      case 0: 
        {
          // Results are applied only while their request is still the current one.
          int requestId = this.requestId;
          TypoInputMethodService service = this.service;
          Suggestions it = (Suggestions)this.payload;
          if (requestId == service.requestToken) {
            service.updateSuggestions(it);
          }
          return;
        }
      default: 
        {
          int requestId = this.requestId;
          TypoInputMethodService service = this.service;
          String text = (String)this.payload;
          if (requestId == service.requestToken) {
            Suggestions results;
            try {
              SuggestionEngine controller = service.controller;
              if (controller == null) {
                Intrinsics.throwUninitializedProperty("controller");
                throw  null;
              }
              results = SuggestionEngine.suggest(controller, text);
            } catch (Throwable e) {
              results = Suggestions.EMPTY;
            }
            // The same requestId travels with the results so kind 0 can compare it with the token
            // when they arrive.
            service.mainHandler.post(new ServiceCallbackTask(requestId, service, results, 0));
          }
          return;
        }
    }
  }
}
