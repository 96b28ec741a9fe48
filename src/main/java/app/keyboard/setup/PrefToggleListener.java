/*
 * Reacts to a switch's checked change: mode 0 writes the "autocorrect" preference through the
 * SetupActivity passed as captured, and every other mode hands the new state to captured as a
 * Function1, such as PrefChangeCallback.
 */
package app.keyboard.setup;

import android.widget.CompoundButton;

import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Intrinsics;

import com.selmevik.typo.keyboard.SetupActivity;

/** Checked-change handler for the autocorrect switch and for switches that forward to a callback. */
public final class PrefToggleListener implements CompoundButton.OnCheckedChangeListener  {

    public final int mode;
    /**
     * Its type must match mode: a SetupActivity for 0, a Function1 otherwise, or the cast in
     * onCheckedChanged throws ClassCastException.
     */
    public final Object captured;

    public PrefToggleListener(int mode, Object captured) {
        this.mode = mode;
        this.captured = captured;
    }

    @Override
    public final void onCheckedChanged(CompoundButton button, boolean isChecked) {
        Object captured = this.captured;
        switch (this.mode) {
            case 0: {
                KeyboardPrefs prefs = ((SetupActivity) captured).prefs;
                if (prefs == null) {
                    Intrinsics.throwUninitializedPropertyAccessException("prefs");
                    throw null;
                }
                // apply() commits to memory at once and writes the preferences file in the
                // background.
                prefs.prefs.edit().putBoolean("autocorrect", isChecked).apply();
                return;
            }

            default: {
                ((Function1) captured).invoke(Boolean.valueOf(isChecked));
                return;
            }
        }
    }
}
