/*
 * Opens the app's private "typo_keyboard" SharedPreferences through the application context and
 * answers which languages are on. Its static fields hold the process-wide word, pair and
 * pinned-clipboard stores, which only DictionaryStore's getters create; the setup listeners write
 * the same "lang_", "autocorrect" and related keys that this class and its users read.
 */
package app.keyboard.setup;

import java.util.Iterator;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.SharedPreferences;

import app.core.ClipboardHistory;
import app.core.CountCache;
import app.core.Language;
import app.core.WordList;
import kotlin.collections.CollectionsKt;
import kotlin.jvm.internal.Intrinsics;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Set;

/**
 * Wrapper around the app's {@link SharedPreferences}, plus the process-wide stores reached
 * through {@link #store}.
 */
public final class KeyboardPrefs {

    /**
     * volatile so DictionaryStore's double-checked locking publishes a fully built store to other
     * threads; null until the first getter call.
     */
    public static volatile WordList myWords;

    public static volatile CountCache myPairs;

    public static volatile ClipboardHistory clipboardPinned;

    /**
     * The single DictionaryStore; its monitor guards creation of all three stores.
     */
    public static final DictionaryStore store = new DictionaryStore();

    public final SharedPreferences prefs;

    public KeyboardPrefs(ContextWrapper context) {
        SharedPreferences prefs = context
                .getApplicationContext()
                .getSharedPreferences("typo_keyboard", Context.MODE_PRIVATE);
        this.prefs = prefs;
    }

    /** Languages the user has turned on, or English alone when none are. */
    public final Set<Language> getEnabledLanguages() {
        List<Language> entries = Language.ENTRIES;
        List<Language> languageList = new ArrayList<>();
        Iterator<Language> iterator = entries.iterator();
        while (iterator.hasNext()) {
            Language entry = (Language) iterator.next();
            if (isLanguageEnabled(entry)) {
                languageList.add(entry);
            }
        }

        // The fallback below triggers only when every language is explicitly stored as false,
        // since unset languages count as enabled.
        Set<Language> languages = CollectionsKt.toSet(languageList);
        if (languages.isEmpty()) {
            languages = Collections.singleton(Language.ENGLISH);
            Intrinsics.checkNotNullExpressionValue(languages, "singleton(...)");
        }
        return languages;
    }

    /** Defaults to on for every language that has no stored setting. */
    public final boolean isLanguageEnabled(Language l) {
        Intrinsics.checkNotNullParameter(l, "l");
        // Same key LanguageToggleListener writes; the default true means a fresh install starts
        // with every language on.
        return this.prefs.getBoolean("lang_" + l.code, true);
    }
}
