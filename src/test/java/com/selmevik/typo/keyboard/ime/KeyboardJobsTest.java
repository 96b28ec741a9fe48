/*
 * End-to-end tests of the keyboard service's jobs, driven through KeyboardHarness touches. They
 * cover suggestion picks, autocorrection and its undo, loading dictionaries per language, learned
 * words across a restart, the clipboard history panel and accessibility hover. Each test calls
 * start to host the service on an EditText. After each tap, settle runs the suggestion thread and
 * the main looper, so assertions see the finished state. A restart is simulated by destroying the
 * controller and starting a new service; the clipboard test also clears the static stores between
 * runs. Helpers find clipboard cards and their buttons by walking the panel's view tree.
 */
package com.selmevik.typo.keyboard.ime;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.os.Looper;
import android.text.InputType;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.accessibility.AccessibilityManager;
import android.widget.TextView;
import app.core.ClipItem;
import app.core.Language;
import app.keyboard.KeyType;
import app.keyboard.PlacedKey;
import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAccessibilityManager;

@RunWith(RobolectricTestRunner.class)
public class KeyboardJobsTest extends KeyboardHarness {
  private static final int TEXT = InputType.TYPE_CLASS_TEXT;

  @Test
  public void suggestsPicksAutocorrectsAndUndoes() {
    start(TEXT, 0);
    type("tomorr");
    // The completion for "tomorr" sits in slot 1, and picking it commits the word with a trailing
    // space.
    assertEquals("tomorrow", slot(1));
    service.getSuggestionViews()[1].performClick();
    settle();
    assertEquals("tomorrow ", text());
    type("teh");
    assertEquals("the", slot(1));
    // The space after "teh" autocorrects it to "the". A backspace straight after that restores the
    // typed word and drops the space.
    type(" ");
    assertEquals("tomorrow the ", text());
    tap(key(KeyType.BACKSPACE));
    assertEquals("tomorrow teh", text());
    // A known word with a short ending is left as typed, not cut back to that word.
    type(" timer ");
    assertEquals("tomorrow teh timer ", text());
  }

  @Test
  public void loadsBothDictionariesAndFollowsTheLanguageSwitches() {
    start(TEXT, 0);
    type("jga ");
    type("adn ");
    // Both dictionaries load by default, so Swedish "jga" and English "adn" are corrected in the
    // same field.
    assertEquals("jag and ", text());
    service.prefs.prefs.edit().putBoolean("lang_sv", false).commit();
    // Refocusing restarts input with lang_sv now off, and awaitWords waits for the reload before
    // the predictor's dictionaries are checked.
    focus(field);
    awaitWords();
    assertFalse(service.predictor.dictionaries.containsKey(Language.SWEDISH));
    assertTrue(service.predictor.dictionaries.containsKey(Language.ENGLISH));
  }

  @Test
  public void learnedWordsSurviveARestart() {
    start(TEXT, 0);
    type("teh");
    // Slot 0 commits the word as typed, here "teh". After the service is destroyed and started
    // again, typing "teh" and a space leaves it unchanged.
    service.getSuggestionViews()[0].performClick();
    settle();
    assertEquals("teh ", text());
    controller.destroy();

    start(TEXT, 0);
    type("teh ");
    assertEquals("teh ", text());
  }

  @Test
  public void clipboardHistoryCapturesPastesPinsAndExpires() throws Exception {
    start(TEXT, 0);
    ClipboardManager clipboard = (ClipboardManager) service.getSystemService(Context.CLIPBOARD_SERVICE);
    clipboard.setPrimaryClip(ClipData.newPlainText("", "first clip"));
    clipboard.setPrimaryClip(ClipData.newPlainText("", "second clip"));
    service.getClipboardIcon().performClick();
    assertEquals(View.VISIBLE, service.clipboardPanel.getVisibility());
    List<ViewGroup> cards = cards();
    // Two copies give two cards, newest first, so card 1 holds "first clip". Tapping it pastes the
    // clip and closes the panel.
    assertEquals(2, cards.size());
    cards.get(1).performClick();
    assertEquals("first clip", text());
    assertEquals(View.GONE, service.clipboardPanel.getVisibility());

    service.getClipboardIcon().performClick();
    cards().get(1).performLongClick();
    find(cards().get(1), "Pin").performClick();
    // Pinning moves the clip to the top. It is then unpinned and the other card deleted, leaving
    // one card, which is pinned again.
    assertEquals("first clip", label(cards().get(0)));
    find(cards().get(0), "Unpin").performClick();
    find(cards().get(1), "Delete").performClick();
    assertEquals(1, cards().size());
    find(cards().get(0), "Pin").performClick();
    // An unpinned clip a second short of an hour old expires at the next check; the pinned one stays.
    service.clips.items.add(new ClipItem(99, "old clip", System.currentTimeMillis() - 3_599_000L, false));
    clipboard.setPrimaryClip(ClipData.newPlainText("", "third clip"));
    // A new copy adds a card while the panel is open, making three.
    assertEquals(3, cards().size());
    // The clips carry wall-clock times; the check runs on the looper once that second has passed.
    try { Thread.sleep(1_100); } catch (InterruptedException e) { throw new AssertionError(e); }
    // idleFor advances the looper clock, so the scheduled expiry check runs and drops the old
    // clip.
    shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
    assertEquals(2, cards().size());
    String pinned = label(cards().get(0));

    // Pinned clips come back after a restart, also when the first read of their file fails.
    File file = new File(service.getFilesDir(), "clipboard_pinned.txt");
    byte[] saved = Files.readAllBytes(file.toPath());
    controller.destroy();
    // A directory is put in the file's place so the first read on start fails; the saved bytes are
    // then written back.
    file.delete();
    file.mkdir();
    clearStores();
    start(TEXT, 0);
    file.delete();
    Files.write(file.toPath(), saved);
    service.getClipboardIcon().performClick();
    // Pinning saves the pinned clips. After the next restart, the clip pinned before the first
    // restart must lead the list.
    find(cards().get(0), "Pin").performClick();
    controller.destroy();
    clearStores();
    start(TEXT, 0);
    service.getClipboardIcon().performClick();
    assertEquals(pinned, label(cards().get(0)));
    // "Clear all" empties the panel of every card.
    find(service.clipboardPanel, "Clear all").performClick();
    assertEquals(0, cards().size());
  }

  @Test
  public void hoverSpeaksKeysAndTypesOnLift() {
    start(TEXT, 0);
    // The host shows the input view in a window, through which announcements travel.
    Robolectric.buildActivity(Activity.class).setup().get().setContentView(input);
    shadowOf(Looper.getMainLooper()).idle();
    ShadowAccessibilityManager accessibility =
        shadowOf((AccessibilityManager) service.getSystemService(Context.ACCESSIBILITY_SERVICE));
    accessibility.setEnabled(true);
    accessibility.setTouchExplorationEnabled(true);
    PlacedKey q = key("q");
    // On enter, the hovered key is announced through an accessibility event. Exiting over the same
    // key types it, so the field holds "q".
    keys.dispatchGenericMotionEvent(hover(q, MotionEvent.ACTION_HOVER_ENTER));
    keys.dispatchGenericMotionEvent(hover(q, MotionEvent.ACTION_HOVER_EXIT));
    assertEquals("q", accessibility.getSentAccessibilityEvents().get(0).getText().get(0).toString());
    assertEquals("q", text());
  }

  private MotionEvent hover(PlacedKey placed, int action) {
    MotionEvent event = MotionEvent.obtain(0, 0, action, placed.bounds.centerX(), placed.bounds.centerY(), 0);
    // The hover is marked as coming from the touchscreen.
    event.setSource(android.view.InputDevice.SOURCE_TOUCHSCREEN);
    return event;
  }

  private List<ViewGroup> cards() {
    // Settling first lets posted panel refreshes finish. Only ViewGroup children of the list count
    // as cards.
    settle();
    ViewGroup list = service.getClipboardList();
    List<ViewGroup> cards = new ArrayList<>();
    for (int i = 0; i < list.getChildCount(); i++) {
      if (list.getChildAt(i) instanceof ViewGroup) cards.add((ViewGroup) list.getChildAt(i));
    }
    return cards;
  }

  private static String label(ViewGroup card) {
    // The label is the first TextView in the card's first row.
    return ((TextView) ((ViewGroup) card.getChildAt(0)).getChildAt(0)).getText().toString();
  }

  /**
   * Depth-first search. A subtree without the text throws AssertionError, which is caught so the
   * search moves on to the next sibling. Only when nothing matches does the outermost call throw.
   */
  private static View find(ViewGroup group, String text) {
    for (int i = 0; i < group.getChildCount(); i++) {
      View child = group.getChildAt(i);
      if (child instanceof TextView && ((TextView) child).getText().toString().equals(text)) return child;
      if (child instanceof ViewGroup) {
        try { return find((ViewGroup) child, text); } catch (AssertionError e) { }
      }
    }
    throw new AssertionError("no " + text);
  }
}
