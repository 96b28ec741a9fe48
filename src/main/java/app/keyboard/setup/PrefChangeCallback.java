/*
 * Saves one switch's state to SharedPreferences, picked by mode: 0 stores "predictions", 1 stores
 * "number_row", and any other value stores "clipboard_history". It is reached through
 * PrefToggleListener's callback branch, which passes the checked state boxed. Turning clipboard
 * history off also empties the pinned items in memory and on disk through KeyboardPrefs.store,
 * then tells the user with a toast.
 */
package app.keyboard.setup;

import android.widget.Toast;

import kotlin.jvm.functions.Function1;
import kotlin.Unit;
import kotlin.jvm.internal.Intrinsics;

import com.selmevik.typo.keyboard.R;
import com.selmevik.typo.keyboard.SetupActivity;

/** Stores the predictions, number-row and clipboard-history switches; turning clipboard history off also clears the pinned items. */
public final class PrefChangeCallback implements Function1  {

    public final int mode;
    public final SetupActivity activity;

    public PrefChangeCallback(SetupActivity activity, int mode) {
        this.mode = mode;
        this.activity = activity;
    }

    @Override
    public final Object invoke(Object obj) {
        // The argument must be a Boolean; anything else fails this cast.
        boolean enabled = ((Boolean) obj).booleanValue();
        switch (this.mode) {
            case 0: {
                KeyboardPrefs prefs = this.activity.prefs;
                // prefs is set by the activity; a callback firing before that fails fast through
                // Intrinsics.throwUninitialized.
                if (prefs == null) {
                    Intrinsics.throwUninitializedPropertyAccessException("prefs");
                    throw null;
                }
                prefs.prefs.edit().putBoolean("predictions", enabled).apply();
                // Every branch returns Unit.INSTANCE since callers only need the side effect.
                return Unit.INSTANCE;
            }

            case 1: {
                KeyboardPrefs prefs = this.activity.prefs;
                if (prefs == null) {
                    Intrinsics.throwUninitializedPropertyAccessException("prefs");
                    throw null;
                }
                prefs.prefs.edit().putBoolean("number_row", enabled).apply();
                return Unit.INSTANCE;
            }

            default: {
                SetupActivity activity = this.activity;
                KeyboardPrefs prefs = activity.prefs;
                if (prefs == null) {
                    Intrinsics.throwUninitializedPropertyAccessException("prefs");
                    throw null;
                }
                prefs.prefs.edit().putBoolean("clipboard_history", enabled).apply();
                // Only the off transition clears; turning history back on leaves the pinned store
                // untouched.
                if (!enabled) {
                    // Clearing happens after the preference write, so the history is already
                    // recorded as off when the pinned items and their file go away.
                    KeyboardPrefs.store.clearPinnedClipboard(activity);
                    Toast.makeText(activity, R.string.clipboard_cleared, Toast.LENGTH_SHORT).show();
                }
                return Unit.INSTANCE;
            }
        }
    }
}
