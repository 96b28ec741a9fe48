/*
 * Guides the user through turning on and selecting this keyboard, and shows its preferences on one
 * screen. onCreate creates the KeyboardPrefs and InputMethodManager, then wires the two setup
 * buttons, the preference switches, the word-list clear button and the version line. Every switch
 * is first set from the stored value and only then given a listener that writes changes back
 * through KeyboardPrefs. onResume and regained window focus ask the system again whether the
 * keyboard is enabled and selected, and onResume also recounts the stored words and pairs.
 */
package com.selmevik.typo.keyboard

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.provider.Settings
import android.view.inputmethod.InputMethodManager
import android.widget.Button
import android.widget.CompoundButton
import android.widget.Switch
import android.widget.TextView
import app.core.Language
import app.keyboard.setup.KeyboardPrefs
import app.keyboard.setup.LanguageToggleListener
import app.keyboard.setup.PrefChangeCallback
import app.keyboard.setup.PrefToggleListener
import app.keyboard.setup.SetupClickListener

class SetupActivity : Activity() {

    /**
     * Both fields are assigned at the start of onCreate, so reading either one earlier throws
     * UninitializedPropertyAccessException.
     */
    lateinit var prefs: KeyboardPrefs
    lateinit var imm: InputMethodManager

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_setup)
        prefs = KeyboardPrefs(this)
        imm = getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager

        // Step 1 — enable the keyboard in system settings.
        findViewById<Button>(R.id.step1_button)!!.setOnClickListener(SetupClickListener(this, 0))
        // Step 2 — open the input-method picker to select Typo.
        findViewById<Button>(R.id.step2_button)!!.setOnClickListener(SetupClickListener(this, 1))

        // Preferences — each switch mirrors its stored value, then writes back on change.
        bindToggle(R.id.pref_autocorrect, prefs.prefs.getBoolean("autocorrect", true), PrefToggleListener(0, this))
        bindLanguageSwitch(R.id.pref_english, Language.ENGLISH)
        bindLanguageSwitch(R.id.pref_swedish, Language.SWEDISH)
        // Initial states are read straight from the preferences by key and default to true when a
        // key is absent, while changes are written through the setup listeners.
        bindToggle(R.id.pref_predictions, prefs.prefs.getBoolean("predictions", true), PrefToggleListener(1, PrefChangeCallback(this, 0)))
        bindToggle(R.id.pref_number_row, prefs.prefs.getBoolean("number_row", true), PrefToggleListener(1, PrefChangeCallback(this, 1)))
        bindToggle(R.id.pref_clipboard, prefs.prefs.getBoolean("clipboard_history", true), PrefToggleListener(1, PrefChangeCallback(this, 2)))

        // My Words — clear the local user dictionary.
        // SetupClickListener recounts right after clearing, so the label updates at once instead of
        // waiting for the next onResume.
        findViewById<Button>(R.id.my_words_clear)!!.setOnClickListener(SetupClickListener(this, 2))

        // About — show the installed version.
        findViewById<TextView>(R.id.about_version)!!.text = getString(
            R.string.about_version, try {
                // getPackageInfo can throw, and versionName can be null; either case becomes an
                // empty string through orEmpty, so the string resource is still formatted.
                this.packageManager.getPackageInfo(this.packageName, 0).versionName
            } catch (e: Exception) {
                null
            }.orEmpty(),
        )
        findViewById<Button>(R.id.about_privacy)!!.setOnClickListener(SetupClickListener(this, 3))
    }

    /**
     * Wires a preference [Switch]: shows [initial] and persists changes through [onChange].
     * The listener is set *after* the initial [checked][Switch.setChecked] assignment so that
     * binding the stored value never fires [onChange] — only user-initiated flips do.
     */
    fun bindToggle(switchId: Int, initial: Boolean, onChange: CompoundButton.OnCheckedChangeListener) {
        findViewById<Switch>(switchId)!!.apply {
            isChecked = initial
            setOnCheckedChangeListener(onChange)
        }
    }

    /**
     * Wires a per-language [Switch]: reflects whether [language] is currently enabled and stores
     * the change.
     */
    fun bindLanguageSwitch(switchId: Int, language: Language) {
        findViewById<Switch>(switchId)!!.apply {
            isChecked = prefs.isLanguageEnabled(language)
            // As in bindToggle, the listener is attached after isChecked is set, so showing the
            // stored state never writes it back.
            setOnCheckedChangeListener(LanguageToggleListener(this@SetupActivity, language))
        }
    }

    /**
     * Updates the "My Words" count line with the word and pair totals, each counted under its
     * store's own lock.
     */
    fun updateWordCount() {
        val tv = findViewById<TextView>(R.id.my_words_count)!!
        val wordStore = KeyboardPrefs.store.getWordStore(this)
        val words = synchronized(wordStore) {
            // load() and the size read happen inside one synchronized block, so both see the same
            // store state under that lock.
            wordStore.load()
            wordStore.words.size
        }
        val pairStore = KeyboardPrefs.store.getPairStore(this)
        val pairs = synchronized(pairStore) {
            pairStore.load()
            pairStore.size
        }
        tv.text = getString(R.string.my_words_count, words, pairs)
    }

    // Re-check both steps whenever the user returns (settings changed out from under us).
    override fun onResume() {
        super.onResume()
        refreshSetupStatus()
        updateWordCount()
    }

    // Also refresh the instant focus returns to the setup page.
    override fun onWindowFocusChanged(hasFocus: Boolean) {
        super.onWindowFocusChanged(hasFocus)
        // Losing focus is ignored; regaining it covers cases like closing the input-method picker,
        // which may not pass through onResume.
        if (hasFocus) refreshSetupStatus()
    }

    fun refreshSetupStatus() {
        // Step 1: is Typo among the enabled input methods?
        val step1Done = imm.enabledInputMethodList.any { it.packageName == packageName }
        findViewById<TextView>(R.id.step1_status)!!.apply {
            setText(if (step1Done) R.string.status_done else R.string.status_todo)
            setTextColor(if (step1Done) getColor(R.color.ok) else getColor(R.color.muted_ink))
        }

        // Step 2: is Typo the *currently selected* keyboard?
        val current = Settings.Secure.getString(contentResolver, Settings.Secure.DEFAULT_INPUT_METHOD)
        // The setting holds a "package/class" component id and may be null when unset. Requiring
        // the trailing slash stops a package such as "com.a.typo2" from matching "com.a.typo".
        val step2Done = current != null && current.startsWith("$packageName/")
        findViewById<TextView>(R.id.step2_status)!!.apply {
            setText(if (step2Done) R.string.status_done else R.string.status_todo)
            setTextColor(if (step2Done) getColor(R.color.ok) else getColor(R.color.muted_ink))
        }
    }
}
