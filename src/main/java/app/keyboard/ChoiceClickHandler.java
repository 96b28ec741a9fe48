/*
 * Click handling for suggestion choices and clipboard items. Kind 0 commits a Choice: it deletes
 * the partly typed word before the cursor, inserts the choice and a space in one batch edit, may
 * learn the word, records the bigram and requests new suggestions. Any other kind pastes a
 * ClipItem's text, resets the controller's undo, auto-space and bigram state, and hides the panel.
 */
package app.keyboard;

import android.view.View;
import android.view.inputmethod.InputConnection;

import app.core.ClipItem;
import app.core.SpellChecker;
import app.core.SuggestionEngine;
import app.core.TextUtilsKt;

import com.selmevik.typo.keyboard.ime.TypoInputMethodService;

import kotlin.Pair;

import kotlin.jvm.internal.Intrinsics;

public final class ChoiceClickHandler implements View.OnClickListener {
  public final TypoInputMethodService service;
  public final Object payload;
  public final int kind;

  public ChoiceClickHandler(TypoInputMethodService service, Object payload, int kind) {
    this.kind = kind;
    this.service = service;
    this.payload = payload;
  }

  @Override
  public final void onClick(View it) {
    switch (this.kind) {
      case 0: 
        {
          // Replaces the word being typed with the chosen suggestion followed by a space.
          TypoInputMethodService service = this.service;
          SuggestionEngine controller = service.controller;
          if (controller == null) {
            Intrinsics.throwUninitializedProperty("controller");
            throw  null;
          }
          Suggestion choice = (Suggestion) this.payload;
          String text = choice.word;
          Intrinsics.checkNotNullParameter(text, "choice");
          TextEditor editor = service.editor;
          Intrinsics.checkNotNullParameter(editor, "ed");
          controller.autoCorrectUndo = null;
          // Reads up to 64 characters before the cursor. split.first is the typed part; a null
          // split or null first deletes nothing. Example: typing "teh" and choosing "the" deletes
          // 3 characters and inserts "the ".
          Pair split = SuggestionEngine.splitTrailingApostrophe(editor.textBeforeCursor(64));
          String typed;
          if (split == null || (typed = (String) split.getFirst()) == null) {
            typed = "";
          }
          InputConnection ic = editor.service.getCurrentInputConnection();
          // The delete and insert share one batch edit. endBatchEdit runs in finally, so the batch
          // is closed even if insert throws. Without an input connection the edits still run, just
          // without a batch.
          if (ic != null) {
            ic.beginBatchEdit();
          }
          try {
            if (typed.length() > 0) {
              editor.deleteBefore(typed.length());
            }
            editor.commitText(text + " ");
          } finally {
            if (ic != null) {
              ic.endBatchEdit();
            }
          }
          // Set after the trailing space is inserted; the clipboard branch below clears it
          // instead.
          controller.autoSpacePending = true;
          if (choice.learn) {
            // Only words the predictor does not know yet are learned.
            SpellChecker predictor = controller.callbacks.service.predictor;
            if (predictor != null && !predictor.isKnownWord(text)) {
              if (controller.suggestionSettings.learn) {
                controller.personalDictionary.add(text);
              } else {
                controller.ignoredWords.add(TextUtilsKt.normalizeLower(text));
              }
            }
          }
          // Runs after the insert, so learnBigram reads the editor with the chosen word already in
          // place.
          controller.learnBigram(editor);
          service.releaseOneShot();
          service.requestSuggestions();
          return;
        }
      default: 
        {
          int ignored = TypoInputMethodService.logActive;
          String text = ((ClipItem) this.payload).text;
          TypoInputMethodService service = this.service;
          SuggestionEngine controller = service.controller;
          if (controller == null) {
            Intrinsics.throwUninitializedProperty("controller");
            throw  null;
          }
          // Pasting clears all three pieces of typing state: no pending undo, no pending
          // auto-space and no previous word for bigrams.
          controller.autoCorrectUndo = null;
          controller.autoSpacePending = false;
          controller.lastBigram = null;
          service.editor.commitText(text);
          service.setClipboardPanelVisible(false);
          // Shift state is recomputed from the new text before suggestions are requested.
          service.updateShiftState();
          service.requestSuggestions();
          return;
        }
    }
  }
}
