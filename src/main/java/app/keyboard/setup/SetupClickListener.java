/*
 * Handles taps on the setup screen's buttons, with the constructor's mode choosing the action: 0
 * opens the system input method settings, 1 shows the keyboard picker, 2 erases the user's stored
 * words and pairs, and any other value opens the privacy page. Erasing goes through the
 * process-wide stores from KeyboardPrefs.store, so the activity and any other code holding those
 * stores see the same emptied data.
 */
package app.keyboard.setup;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Toast;

import app.core.CountCache;
import app.core.WordList;
import kotlin.jvm.internal.Intrinsics;

import com.selmevik.typo.keyboard.R;
import com.selmevik.typo.keyboard.SetupActivity;

import java.io.File;

/** Click handler for the setup & settings buttons (input method settings, picker, erasing the user's words, privacy page). */
public final class SetupClickListener implements View.OnClickListener  {

    /**
     * Fixed at construction; one listener instance serves exactly one button.
     */
    public final int mode;
    public final SetupActivity activity;

    public SetupClickListener(SetupActivity activity, int mode) {
        this.mode = mode;
        this.activity = activity;
    }

    @Override
    public final void onClick(View view) {
        switch (this.mode) {
            case 0: {
                // FLAG_ACTIVITY_NEW_TASK starts the system settings screen in its own task rather
                // than stacking it on the setup activity.
                Intent intent = new Intent("android.settings.INPUT_METHOD_SETTINGS").addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                activity.startActivity(intent);
                return;
            }

            case 1: {
                // The activity must have set imm before this button can be tapped; otherwise
                // Intrinsics.throwUninitialized fails fast instead of calling the picker on null.
                InputMethodManager imm = activity.imm;
                if (imm == null) {
                    Intrinsics.throwUninitializedPropertyAccessException("imm");
                    throw null;
                }
                imm.showInputMethodPicker();
                return;
            }

            case 2: {
                SetupActivity activity = this.activity;
                WordList wordStore = KeyboardPrefs.store.getWordStore(activity);
                // The list is emptied, marked loaded and its file deleted while holding the
                // store's own monitor, so code synchronizing on the same WordList never sees
                // memory cleared but the file still present.
                synchronized (wordStore) {
                    wordStore.words.clear();
                    wordStore.loaded = true;
                    try {
                        File file = wordStore.file;
                        if (file != null) {
                            // A failed delete is swallowed; the in-memory list is already empty
                            // either way.
                            file.delete();
                        }
                    } catch (Exception e) {
                    }
                }
                // Pairs are reset the same way: counts, labels, size and the dirty flag
                // together, so no stale total or pending write outlives the cleared maps.
                CountCache pairStore = KeyboardPrefs.store.getPairStore(activity);
                synchronized (pairStore) {
                    pairStore.counts.clear();
                    pairStore.labels.clear();
                    pairStore.size = 0;
                    pairStore.dirty = false;
                    pairStore.loaded = true;
                    try {
                        File file = pairStore.file;
                        if (file != null) {
                            file.delete();
                        }
                    } catch (Exception e) {
                    }
                }
                // Runs only after both stores are cleared, so the redrawn screen reflects the
                // empty data.
                activity.updateWordCount();
                Toast.makeText(activity, R.string.my_words_cleared, Toast.LENGTH_SHORT).show();
                return;
            }

            default: {
                Context context = activity;
                // Any failure, such as no app handling ACTION_VIEW for the URL, is swallowed so
                // the tap does nothing rather than crashing the setup screen.
                try {
                    context.startActivity(new Intent("android.intent.action.VIEW",
                            Uri.parse(context.getString(R.string.about_privacy_url))));
                } catch (Exception e) {
                }
                return;
            }
        }
    }
}
