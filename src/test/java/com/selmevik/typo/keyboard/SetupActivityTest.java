/*
 * Robolectric tests of the setup screen. Each test launches SetupActivity fresh, uses its buttons
 * and switches, and checks the status texts, stored preferences, toasts and started intents. The
 * word, pair and pinned-clip stores are process-wide statics on KeyboardPrefs, so they are reset
 * before every launch. Tests that change system state or the stores cycle the activity through
 * pause and resume before reading its texts again.
 */
package com.selmevik.typo.keyboard;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.content.pm.ServiceInfo;
import android.provider.Settings;
import android.view.inputmethod.InputMethodInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.Switch;
import android.widget.TextView;
import app.keyboard.setup.KeyboardPrefs;
import com.selmevik.typo.keyboard.ime.TypoInputMethodService;
import java.util.Collections;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class SetupActivityTest {
  private ActivityController<SetupActivity> controller;
  private SetupActivity activity;

  @Before
  public void launch() {
    // Nulling the shared stores keeps words or clips saved by an earlier test from showing up in
    // this one.
    KeyboardPrefs.myWords = null;
    KeyboardPrefs.myPairs = null;
    KeyboardPrefs.clipboardPinned = null;
    // setup() drives the activity through create, start and resume, so the views hold their first
    // state when a test begins.
    controller = Robolectric.buildActivity(SetupActivity.class).setup();
    activity = controller.get();
  }

  private String text(int id) {
    return ((TextView) activity.findViewById(id)).getText().toString();
  }

  @Test
  public void stepsOpenSettingsAndShowStatusOnResume() {
    activity.findViewById(R.id.step1_button).performClick();
    assertEquals(Settings.ACTION_INPUT_METHOD_SETTINGS, shadowOf(activity).getNextStartedActivity().getAction());
    // Nothing is enabled or chosen yet, so both steps still read "To do".
    assertEquals("To do", text(R.id.step1_status));
    assertEquals("To do", text(R.id.step2_status));

    // An InputMethodInfo naming the keyboard service is put in the enabled list, and the service
    // is set as the default input method; with both in place, both steps read "Done".
    ServiceInfo service = new ServiceInfo();
    service.packageName = activity.getPackageName();
    service.name = TypoInputMethodService.class.getName();
    ResolveInfo resolve = new ResolveInfo();
    resolve.serviceInfo = service;
    InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
    shadowOf(imm).setEnabledInputMethodInfoList(
        Collections.singletonList(new InputMethodInfo(resolve, false, null, null, 0, false)));
    Settings.Secure.putString(activity.getContentResolver(), Settings.Secure.DEFAULT_INPUT_METHOD,
        new ComponentName(activity, TypoInputMethodService.class).flattenToShortString());
    // The test relies on the statuses being read again when the activity resumes.
    controller.pause().resume();
    assertEquals("Done", text(R.id.step1_status));
    assertEquals("Done", text(R.id.step2_status));
  }

  @Test
  public void switchesStoreSettingsClearPinnedClipsAndKeepOneLanguage() {
    KeyboardPrefs prefs = activity.prefs;
    ((Switch) activity.findViewById(R.id.pref_autocorrect)).setChecked(false);
    ((Switch) activity.findViewById(R.id.pref_number_row)).setChecked(false);
    // The reads default to true, so a false result can only have come from the switch.
    assertFalse(prefs.prefs.getBoolean("autocorrect", true));
    assertFalse(prefs.prefs.getBoolean("number_row", true));

    // A pinned clip is saved first, so turning the history off has something to clear.
    KeyboardPrefs.store.getClipboardStore(activity).items.add(new app.core.ClipItem(1, "pinned text", 0, true));
    KeyboardPrefs.store.savePinnedClipboard(activity);
    ((Switch) activity.findViewById(R.id.pref_clipboard)).setChecked(false);
    assertTrue(KeyboardPrefs.store.getClipboardStore(activity).items.isEmpty());
    assertEquals("Clipboard history cleared", ShadowToast.getTextOfLatestToast());

    ((Switch) activity.findViewById(R.id.pref_english)).setChecked(false);
    // With English off, Swedish is the last language left. Unchecking it is refused: the switch
    // stays on, the preference stays enabled and a toast explains why.
    Switch swedish = activity.findViewById(R.id.pref_swedish);
    swedish.setChecked(false);
    assertTrue(swedish.isChecked());
    assertTrue(prefs.isLanguageEnabled(app.core.Language.SWEDISH));
    assertEquals("Keep at least one language on", ShadowToast.getTextOfLatestToast());
  }

  @Test
  public void myWordsShowsCountsAndClears() {
    KeyboardPrefs.store.getWordStore(activity).add("Selmevik");
    // The count is read again on resume, so one added word shows as "1 words", and pairs stay at
    // 0.
    controller.pause().resume();
    assertEquals("1 words and 0 word pairs learned", text(R.id.my_words_count));
    activity.findViewById(R.id.my_words_clear).performClick();
    assertEquals("0 words and 0 word pairs learned", text(R.id.my_words_count));
    assertEquals("Learned words cleared", ShadowToast.getTextOfLatestToast());
  }

  @Test
  public void aboutShowsVersionAndOpensPrivacyPolicy() {
    assertEquals("Version 1.0", text(R.id.about_version));
    activity.findViewById(R.id.about_privacy).performClick();
    // The privacy button starts a view intent whose data is the URL from the string resource.
    Intent intent = shadowOf(activity).getNextStartedActivity();
    assertEquals(Intent.ACTION_VIEW, intent.getAction());
    assertEquals(activity.getString(R.string.about_privacy_url), intent.getDataString());
  }
}
