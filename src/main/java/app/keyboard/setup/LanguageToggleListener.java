/*
 * Writes a language switch's state to the "lang_" + code preference, but blocks turning off the
 * last enabled language. On an uncheck it scans every other Language through
 * KeyboardPrefs.isLanguageEnabled; if none is on, it flips the switch back and shows a toast
 * instead of saving. The key written here is the one isLanguageEnabled and getEnabledLanguages
 * read.
 */
package app.keyboard.setup;

import java.util.Iterator;
import java.util.List;
import android.widget.CompoundButton;
import android.widget.Toast;

import app.core.Language;
import kotlin.jvm.internal.Intrinsics;

import com.selmevik.typo.keyboard.R;
import com.selmevik.typo.keyboard.SetupActivity;

/** Checked-change handler for a language switch; refuses to turn off the last enabled language. */
public final class LanguageToggleListener implements CompoundButton.OnCheckedChangeListener  {

    public final SetupActivity activity;
    public final Language language;

    public LanguageToggleListener(SetupActivity activity, Language language) {
        this.activity = activity;
        this.language = language;
    }

    @Override
    public final void onCheckedChanged(CompoundButton view, boolean isChecked) {
        Language language = this.language;
        SetupActivity activity = this.activity;
        // Turning a language on needs no check and goes straight to the write.
        if (!isChecked) {
            boolean anotherEnabled = false;
            List<Language> entries = Language.ENTRIES;
            if (!entries.isEmpty()) {
                Iterator<Language> iterator = entries.iterator();
                while (iterator.hasNext()) {
                    Language other = (Language) iterator.next();
                    // This language is skipped; its stored value may still be true at this point,
                    // so counting it would always find an enabled language.
                    if (other != language) {
                        KeyboardPrefs prefs = activity.prefs;
                        if (prefs == null) {
                            Intrinsics.throwUninitializedPropertyAccessException("prefs");
                            throw null;
                        }
                        // isLanguageEnabled defaults to true, so a language never stored counts as
                        // enabled; for example, turning English off while another language has no
                        // setting yet is allowed.
                        if (prefs.isLanguageEnabled(other)) {
                            anotherEnabled = true;
                            break;
                        }
                    }
                }
            }
            if (!anotherEnabled) {
                // If this listener is attached to the view, re-checking fires onCheckedChanged
                // again with isChecked true, which takes the write path below and stores true.
                view.setChecked(true);
                Toast.makeText(activity, R.string.need_one_language, Toast.LENGTH_SHORT).show();
                return;
            }
        }
        KeyboardPrefs prefs = activity.prefs;
        if (prefs == null) {
            Intrinsics.throwUninitializedPropertyAccessException("prefs");
            throw null;
        }
        // Reached for every check and for an uncheck that leaves at least one other language on.
        prefs.prefs.edit().putBoolean("lang_".concat(language.code), isChecked).apply();
    }
}
