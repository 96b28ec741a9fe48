/*
 * Runs an Android input method that builds its own key layouts and strip views, classifies each
 * editor into a FieldPolicy, and passes typed characters, spaces and backspaces to a
 * SuggestionEngine. onCreate creates the stores, the engine and two single-thread executors.
 * onCreateInputView builds the view tree, then onStartInput and onStartInputView reset per-field
 * state, read preferences and pick the language and page. Key presses arrive in handleKey and
 * handleBackspace, and requestSuggestions sends work to the suggester executor tagged with
 * requestToken, while updateSuggestions fills the three strip slots. Cursor moves that are not
 * echoes of the keyboard's own edits clear the engine's undo, auto-space and pair state, and a
 * lock on clips guards the clipboard history shared with the panel and the expiry timer.
 */
package com.selmevik.typo.keyboard.ime

import android.content.ClipDescription
import android.content.ClipboardManager
import android.content.Context
import android.content.res.ColorStateList
import android.graphics.Typeface
import android.inputmethodservice.InputMethodService
import android.os.Build
import android.os.Handler
import android.os.Looper
import android.os.SystemClock
import android.text.InputType
import android.text.TextUtils
import android.util.TypedValue
import android.view.Gravity
import android.view.KeyEvent
import android.view.View
import android.view.inputmethod.EditorInfo
import android.view.inputmethod.InputMethodManager
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ScrollView
import android.widget.TextView
import app.core.ClipItem
import app.core.ClipboardHistory
import app.core.CountCache
import app.core.DictionaryLoader
import app.core.FieldPolicy
import app.core.Language
import app.core.SpellChecker
import app.core.TextUtilsKt
import app.core.SuggestionEngine
import app.core.Suggestions
import app.core.WordList
import app.keyboard.ChoiceClickHandler
import app.keyboard.ClickHandler
import app.keyboard.ClipActionListener
import app.keyboard.ClipLongClickListener
import app.keyboard.ClipboardListener
import app.keyboard.InputMethodSwitcher
import app.keyboard.KeyDef
import app.keyboard.KeyType
import app.keyboard.KeyboardView
import app.keyboard.LanguageLoader
import app.keyboard.Layer
import app.keyboard.Layout
import app.keyboard.Layouts
import app.keyboard.ServiceCallbackTask
import app.keyboard.ServiceCallbacks
import app.keyboard.ServiceTask
import app.keyboard.ShiftState
import app.keyboard.Suggestion
import app.keyboard.TextEditor
import app.keyboard.ThreadFactoryImpl
import app.keyboard.setup.KeyboardPrefs
import com.selmevik.typo.keyboard.R
import java.util.ArrayDeque
import java.util.Locale
import java.util.concurrent.ExecutorService
import java.util.concurrent.Executors

/**
 * Typo's on-screen keyboard: the key layouts, the suggestion strip and the
 * clipboard history panel.
 *
 * ### Secure-field policy
 * Every [EditorInfo] is reduced to a single [FieldPolicy] classification,
 * which decides whether the field gets suggestions, learning and clipboard
 * capture.
 */
class TypoInputMethodService : InputMethodService() {

    companion object {
        /** Read by the helper classes; nothing writes it. */
        @JvmField
        var logActive = 0
    }

    /**
     * Main-thread handler used here only to post and cancel clipCleanup for clip expiry.
     */
    @JvmField
    val mainHandler = Handler(Looper.getMainLooper())
    /**
     * Single-thread executor that runs the LanguageLoader tasks submitted by refreshLanguages one
     * at a time, in submission order; it is shut down in onDestroy.
     */
    lateinit var loader: ExecutorService
    /**
     * Single-thread executor for suggestion requests and the ServiceTask queued in
     * onFinishInputView; because it has one thread, tasks run in the order they were queued.
     */
    lateinit var suggester: ExecutorService

    // Null until the dictionaries have loaded.
    @Volatile
    @JvmField
    var predictor: SpellChecker? = null

    /**
     * Volatile, so a write made on one thread is visible to reads on other threads without
     * locking.
     */
    @Volatile
    @JvmField
    var dictionary: DictionaryLoader? = null
    /**
     * The language set last handed to the loader. It starts empty, so the first refreshLanguages
     * call loads whenever at least one language is enabled.
     */
    var enabledLanguages: Set<Language> = emptySet()

    /**
     * Incremented by every requestSuggestions and onFinishInputView call; requestSuggestions
     * passes the new value to ServiceCallbackTask with the request.
     */
    @Volatile
    @JvmField
    var requestToken = 0

    /**
     * Assigned in onCreate, which the framework runs before any input or view callback, so these
     * lateinit fields are set before use.
     */
    lateinit var prefs: KeyboardPrefs
    lateinit var personalWords: WordList
    /**
     * Written to storage in onDestroy through save().
     */
    lateinit var bigrams: CountCache
    /**
     * Its monitor guards the history list and nextId; captureClipboard, scheduleClipExpiry and
     * refreshClipboardPanel all lock on it.
     */
    lateinit var clips: ClipboardHistory
    /**
     * Built from personalWords and bigrams; this class resets its per-field fields
     * (autoCorrectUndo, autoSpacePending, lastPair) on new fields, Enter and cursor jumps.
     */
    lateinit var controller: SuggestionEngine

    // Clipboard history
    var clipboardManager: ClipboardManager? = null
    /**
     * Overlay built in onCreateInputView; it starts GONE and is shown only through
     * setClipboardPanelVisible.
     */
    @JvmField
    var clipboardPanel: LinearLayout? = null
    /**
     * Holds one card per clip. refreshClipboardPanel rebuilds it from scratch, and hiding the
     * panel empties it.
     */
    var clipboardList: LinearLayout? = null
    /**
     * Records whether clipListener is registered, so it is added once and unregisterClipListener
     * can be called at any time without double removal.
     */
    var clipListening = false

    /**
     * Null until onCreateInputView runs; methods that touch the views return early or use safe
     * calls.
     */
    var keyboardView: KeyboardView? = null
    var suggestionStrip: LinearLayout? = null
    var clipboardIcon: ImageView? = null
    var stripDivider: View? = null
    /**
     * Three strip slots from left to right; updateSuggestions puts the best candidate in the
     * middle slot, index 1.
     */
    val suggestionViews = arrayOfNulls<TextView>(3)

    // --- Input state ---

    /** The shift button's state (one-shot / locked / off). */
    var shiftState = ShiftState.OFF
    /**
     * The page updateLayout builds. A fresh input view resets it to SYMBOLS for numeric policies
     * and to LETTERS otherwise.
     */
    var keyboardPage: Layer = Layer.LETTERS
    /**
     * True while the user's own shift press (ONCE or LOCKED) is in force; updateShiftState then
     * leaves shiftState alone instead of following the editor's caps mode.
     */
    var shiftLatched = false
    /**
     * Uptime of the last shift press; a press within 350 ms of it while in ONCE locks shift.
     */
    var lastShiftTime = 0L

    /**
     * Last EditorInfo from onStartInput or onStartInputView; read for caps mode and the Enter
     * action.
     */
    var editorInfo: EditorInfo? = null

    /** Current selection, as last reported by the editor. */
    @JvmField
    var cursorStart = -1
    /**
     * -1 means unknown. Equal start and end mean a collapsed cursor, and the code treats
     * cursorStart < 0 the same as having no selection.
     */
    @JvmField
    var cursorEnd = -1

    /** Selection end at the last move that was not an echo of the keyboard's own edit. */
    var lastSelEnd = -1

    /** Cursor positions expected from the keyboard's own edits; their updates are echoes. */
    @JvmField
    val cursorHistory = ArrayDeque<Int>()

    /** Text editing through the current input connection. */
    @JvmField
    val editor = TextEditor(this)

    /**
     * Registered with the clipboard manager in onStartInputView while history is enabled, and
     * removed through unregisterClipListener.
     */
    val clipListener = ClipboardListener(this)
    /**
     * Posted on mainHandler by scheduleClipExpiry for the next clip expiry, and cancelled in
     * onDestroy.
     */
    @JvmField
    val clipCleanup = ServiceTask(this, 0)

    /**
     * Builds a bold 15 sp header button of wrap width that fills the header height, with the
     * resolved ripple background; 14 dp side padding at density 2.0 becomes 28 px.
     */
    fun createStripText(
        context: TypoInputMethodService,
        service: TypoInputMethodService,
        density: Float,
        background: TypedValue,
        text: String,
        onClick: () -> Any?
    ): TextView {
        return TextView(context).apply {
            this.text = text
            gravity = Gravity.CENTER
            setTextColor(service.getColor(R.color.kb_strip_text))
            setTextSize(TypedValue.COMPLEX_UNIT_SP, 15f)
            setTypeface(Typeface.DEFAULT_BOLD)
            val pad = (14 * density).toInt()
            setPadding(pad, 0, pad, 0)
            setBackgroundResource(background.resourceId)
            layoutParams =
                LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.MATCH_PARENT
                )
            setOnClickListener(ClickHandler(1, onClick))
        }
    }

    /**
     * Builds the pin/unpin and delete buttons shown in each clip card, in brand colour, with 10 dp
     * top and 6 dp bottom padding.
     */
    fun createClipButton(
        context: TypoInputMethodService,
        density: Float,
        text: String,
        onClick: () -> Unit
    ): TextView {
        return TextView(context).apply {
            this.text = text
            setTextColor(context.getColor(R.color.brand))
            setTextSize(TypedValue.COMPLEX_UNIT_SP, 14f)
            setTypeface(Typeface.DEFAULT_BOLD)
            val pad = (14 * density).toInt()
            setPadding(pad, (10 * density).toInt(), pad, (6 * density).toInt())
            setOnClickListener(ClickHandler(0, onClick))
        }
    }

    // --- Lifecycle ---

    override fun onCreate() {
        // The order matters: the engine takes personalWords and bigrams, so the stores come first,
        // and loader must exist before refreshLanguages submits to it.
        super.onCreate()
        prefs = KeyboardPrefs(this)
        // Refers to the KeyboardPrefs companion object, which hands out the shared word, pair and
        // clipboard stores.
        val store = KeyboardPrefs.store
        personalWords = store.getWordStore(this)
        bigrams = store.getPairStore(this)
        clips = store.getClipboardStore(this)
        // The safe cast leaves this null if the service is unavailable, so every clipboard call
        // goes through a safe call.
        clipboardManager = getSystemService(Context.CLIPBOARD_SERVICE) as? ClipboardManager
        controller =
            SuggestionEngine(
                ServiceCallbacks(this, 4), personalWords, bigrams, ServiceCallbacks(this, 0)
            )
        loader = Executors.newSingleThreadExecutor(ThreadFactoryImpl(0))
        suggester = Executors.newSingleThreadExecutor(ThreadFactoryImpl(1))
        refreshLanguages()
    }

    /**
     * Builds a vertical root with the strip on top and, below it, a FrameLayout where the
     * clipboard panel sits over the keys; the strip and view fields are reassigned on each call.
     */
    override fun onCreateInputView(): View {
        // Converts dp to pixels by multiplying and truncating; for example, 44 dp at density 2.75
        // gives 121 px.
        val density = resources.displayMetrics.density
        val root =
            LinearLayout(this).apply {
                orientation = LinearLayout.VERTICAL
                setBackgroundColor(getColor(R.color.kb_background))
            }

        // Top strip: clipboard button, then three suggestions, each behind a divider.
        val strip = LinearLayout(this).apply { orientation = LinearLayout.HORIZONTAL }
        strip.layoutParams = LinearLayout.LayoutParams(
            LinearLayout.LayoutParams.MATCH_PARENT, (44 * density).toInt()
        )
        // Resolves the theme's selectable background once and reuses its resourceId for the
        // clipboard icon and all three suggestion slots.
        val rippleBg = TypedValue()
        theme.resolveAttribute(android.R.attr.selectableItemBackground, rippleBg, true)
        clipboardIcon =
            ImageView(this).apply {
                setImageResource(R.drawable.ic_clipboard)
                imageTintList = ColorStateList.valueOf(getColor(R.color.kb_strip_text))
                scaleType = ImageView.ScaleType.CENTER
                val p = (10 * density).toInt()
                setPadding(p, p, p, p)
                setBackgroundResource(rippleBg.resourceId)
                contentDescription = getString(R.string.desc_clipboard)
                layoutParams =
                    LinearLayout.LayoutParams(
                        (48 * density).toInt(), LinearLayout.LayoutParams.MATCH_PARENT
                    )
                setOnClickListener(ClickHandler(2, this@TypoInputMethodService))
            }
        strip.addView(clipboardIcon)

        // A small vertical separator between the clipboard button and the words.
        stripDivider =
            View(this).apply {
                setBackgroundColor(getColor(R.color.kb_strip_divider))
                layoutParams =
                    LinearLayout.LayoutParams(
                        (1 * density).toInt(), (20 * density).toInt()
                    )
                    .apply { gravity = Gravity.CENTER_VERTICAL }
            }
        strip.addView(stripDivider)

        // Each slot has width 0 and weight 1, so the three share the remaining strip width
        // equally. Dividers go only before slots 1 and 2, because stripDivider already sits before
        // slot 0.
        for (i in 0..2) {
            if (i > 0) {
                strip.addView(
                    View(this).apply {
                        setBackgroundColor(getColor(R.color.kb_strip_divider))
                        layoutParams =
                            LinearLayout.LayoutParams(
                                (1 * density).toInt(), (20 * density).toInt()
                            )
                            .apply { gravity = Gravity.CENTER_VERTICAL }
                    }
                )
            }
            val view =
                TextView(this).apply {
                    gravity = Gravity.CENTER
                    setTextColor(getColor(R.color.kb_strip_text))
                    setTextSize(TypedValue.COMPLEX_UNIT_SP, 17f)
                    maxLines = 1
                    ellipsize = TextUtils.TruncateAt.END
                    val p = (6 * density).toInt()
                    setPadding(p, 0, p, 0)
                    setBackgroundResource(rippleBg.resourceId)
                    layoutParams =
                        LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.MATCH_PARENT, 1f)
                }
            // The array index matches the left-to-right order in the strip.
            suggestionViews[i] = view
            strip.addView(view)
        }
        suggestionStrip = strip

        // The keyboard and the clipboard panel overlay each other — the panel
        // covers the keys, which stay measured behind it.
        val body = FrameLayout(this)
        // Added to the FrameLayout before the panel, so the panel, added later, draws on top of
        // the keys.
        keyboardView =
            KeyboardView(this, this).also {
                // -1 is MATCH_PARENT: the keys take the full width and their own height.
                body.addView(it, FrameLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT))
            }

        // --- Clipboard panel ---
        val headerBg = TypedValue()
        theme.resolveAttribute(android.R.attr.selectableItemBackground, headerBg, true)
        val cbHeader =
            LinearLayout(this).apply {
                orientation = LinearLayout.HORIZONTAL
                gravity = Gravity.CENTER_VERTICAL
            }
        cbHeader.addView(
            createStripText(this, this, density, headerBg, getString(R.string.key_letters),
                ServiceCallbacks(this, 1))
        )
        cbHeader.addView(
            TextView(this).apply {
                text = getString(R.string.clipboard_title)
                setTextColor(getColor(R.color.kb_strip_text))
                setTextSize(TypedValue.COMPLEX_UNIT_SP, 16f)
                gravity = Gravity.CENTER
                layoutParams = LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1f)
            }
        )
        cbHeader.addView(
            createStripText(this, this, density, headerBg, getString(R.string.clipboard_clear_all),
                ServiceCallbacks(this, 2))
        )
        // Placed inside a ScrollView so that a long history scrolls within the panel's fixed
        // height.
        clipboardList =
            LinearLayout(this).apply {
                orientation = LinearLayout.VERTICAL
                val p = (6 * density).toInt()
                setPadding(p, 0, p, p)
            }
        val scroll = ScrollView(this).apply { addView(clipboardList) }
        // The header gets a fixed 44 dp, and the scroll view, with height 0 and weight 1, takes
        // the rest of the panel height that setClipboardPanelVisible sets.
        clipboardPanel =
            LinearLayout(this).apply {
                orientation = LinearLayout.VERTICAL
                setBackgroundColor(getColor(R.color.kb_background))
                visibility = View.GONE
                addView(cbHeader, LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, (44 * density).toInt()))
                addView(scroll, LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1f))
            }
        body.addView(clipboardPanel)

        root.addView(strip)
        root.addView(body, LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT))
        // Must run after keyboardView is assigned; updateLayout returns early without a view.
        updateLayout()
        return root
    }

    override fun onEvaluateFullscreenMode(): Boolean {
        // Never switch to fullscreen mode.
        return false
    }

    /**
     * Reduces the field to one FieldPolicy. The first matching branch wins, so a text password
     * field that also sets NO_SUGGESTIONS gets reason "password", not "no_suggestions".
     */
    override fun onStartInput(attribute: EditorInfo, restarting: Boolean) {
        super.onStartInput(attribute, restarting)
        editorInfo = attribute
        val inputType = attribute.inputType
        // False when the editor sets IME_FLAG_NO_PERSONALIZED_LEARNING; an otherwise ordinary text
        // field then gets reason "incognito", which captureClipboard treats as secure.
        val learn = (attribute.imeOptions and EditorInfo.IME_FLAG_NO_PERSONALIZED_LEARNING) == 0
        val inputClass = inputType and InputType.TYPE_MASK_CLASS
        val variation = inputType and InputType.TYPE_MASK_VARIATION
        val policy =
            when {
                // An inputType of 0 is TYPE_NULL, meaning the editor declared no text type at all.
                inputType == 0 -> FieldPolicy(false, false, false, false, "raw_input")
                // Number passwords keep the separate reason "number_password", which
                // captureClipboard checks when refusing to record clips.
                inputClass == InputType.TYPE_CLASS_NUMBER ->
                    FieldPolicy(
                        false, false, false, true,
                        if (variation == InputType.TYPE_NUMBER_VARIATION_PASSWORD) "number_password" else "number"
                    )
                inputClass == InputType.TYPE_CLASS_PHONE || inputClass == InputType.TYPE_CLASS_DATETIME ->
                    FieldPolicy(false, false, false, true, "number")
                // Any class other than text that is not matched above falls into "unknown_class".
                inputClass != InputType.TYPE_CLASS_TEXT ->
                    FieldPolicy(false, false, false, false, "unknown_class")
                variation == InputType.TYPE_TEXT_VARIATION_PASSWORD ||
                    variation == InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD ||
                    variation == InputType.TYPE_TEXT_VARIATION_WEB_PASSWORD ->
                    FieldPolicy(false, false, false, false, "password")
                variation == InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS ||
                    variation == InputType.TYPE_TEXT_VARIATION_WEB_EMAIL_ADDRESS ->
                    FieldPolicy(false, false, false, false, "email")
                variation == InputType.TYPE_TEXT_VARIATION_URI ->
                    FieldPolicy(false, false, false, false, "uri")
                (inputType and InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS) != 0 ->
                    FieldPolicy(false, false, false, false, "no_suggestions")
                variation == InputType.TYPE_TEXT_VARIATION_FILTER ->
                    FieldPolicy(false, true, false, false, "filter")
                else -> FieldPolicy(true, true, learn, false, if (learn) "ordinary" else "incognito")
            }
        // Installs the new policy and clears undo, auto-space and pair state, so nothing from the
        // previous field acts on this one.
        controller.suggestionSettings = policy
        controller.autoCorrectUndo = null
        controller.autoSpacePending = false
        controller.lastBigram = null
        // EditorInfo reports -1 when the initial selection is unknown, which the cursor checks
        // treat as having no selection.
        val start = attribute.initialSelStart
        val end = attribute.initialSelEnd
        cursorStart = start
        cursorEnd = end
        lastSelEnd = end
        // Expected positions pending from the previous field's edits would be mistaken for echoes
        // here.
        cursorHistory.clear()
    }

    override fun onStartInputView(attribute: EditorInfo, restarting: Boolean) {
        super.onStartInputView(attribute, restarting)
        editorInfo = attribute
        // Read each time the keyboard is shown, so changed settings apply the next time it
        // appears.
        controller.suggestionsEnabled = prefs.prefs.getBoolean("autocorrect", true)
        controller.predictionEnabled = prefs.prefs.getBoolean("predictions", true)

        // Restore the saved active language, falling back to the system
        // language, or to the first enabled one when that is not enabled.
        val systemLanguage =
            if (Locale.getDefault().language == "sv") Language.SWEDISH else Language.ENGLISH
        val saved = prefs.prefs.getString("active_lang", null)
        val matched =
            Language.entries.firstOrNull { it.code == saved }
                ?: systemLanguage
        controller.currentLanguage =
            if (matched in prefs.enabledLanguages) matched
            else prefs.enabledLanguages.first()
        // Starts a load only if the enabled set differs from the one last loaded.
        refreshLanguages()
        // Skipped while predictor is still null.
        predictor?.languages = prefs.enabledLanguages

        // A restart in the same field keeps the current page and shift; only a fresh start resets
        // them.
        if (!restarting) {
            keyboardPage = if (controller.suggestionSettings.numeric) Layer.SYMBOLS else Layer.LETTERS
            shiftState = ShiftState.OFF
            shiftLatched = false
        }
        updateLayout()

        // Enter-key label.
        keyboardView?.enterLabel =
            if (attribute.imeOptions and EditorInfo.IME_FLAG_NO_ENTER_ACTION != 0) null
            else when (attribute.imeOptions and EditorInfo.IME_MASK_ACTION) {
                EditorInfo.IME_ACTION_GO -> getString(R.string.action_go)
                EditorInfo.IME_ACTION_SEARCH -> getString(R.string.action_search)
                EditorInfo.IME_ACTION_SEND -> getString(R.string.action_send)
                EditorInfo.IME_ACTION_NEXT -> getString(R.string.action_next)
                EditorInfo.IME_ACTION_DONE -> getString(R.string.action_done)
                EditorInfo.IME_ACTION_PREVIOUS -> getString(R.string.action_previous)
                else -> null
            }

        // With history off, the panel, icon and divider are hidden and the listener is removed.
        val clipEnabled = prefs.prefs.getBoolean("clipboard_history", true)
        if (!clipEnabled) setClipboardPanelVisible(false)
        clipboardIcon?.visibility = if (clipEnabled) View.VISIBLE else View.GONE
        stripDivider?.visibility = if (clipEnabled) View.VISIBLE else View.GONE
        // The strip is hidden when it has neither suggestions nor the clipboard button.
        suggestionStrip?.visibility =
            if (controller.suggestionSettings.suggest || clipEnabled) View.VISIBLE else View.GONE

        // The listener only runs while history is on.
        if (clipEnabled) {
            if (!clipListening) {
                clipboardManager?.addPrimaryClipChangedListener(clipListener)
                clipListening = true
            }
        } else unregisterClipListener()

        // Runs before the suggestion request, so shift follows the new field's caps mode.
        updateShiftState()
        requestSuggestions()
    }

    override fun onFinishInputView(finishingInput: Boolean) {
        super.onFinishInputView(finishingInput)
        // Bumping the token makes it differ from every token handed out earlier. The strip is then
        // cleared, the panel hidden (which also empties its list), and a ServiceTask queued behind
        // any suggestion work already waiting.
        requestToken++
        updateSuggestions(Suggestions.EMPTY)
        setClipboardPanelVisible(false)
        unregisterClipListener()
        suggester.execute(ServiceTask(this, 3))
    }

    override fun onDestroy() {
        // Removes the listener and cancels the expiry post before saving pairs. shutdownNow
        // interrupts running tasks and drops queued ones on both executors.
        unregisterClipListener()
        mainHandler.removeCallbacks(clipCleanup)
        bigrams.save()
        loader.shutdownNow()
        suggester.shutdownNow()
        super.onDestroy()
    }

    override fun onUpdateSelection(
        oldSelStart: Int,
        oldSelEnd: Int,
        newSelStart: Int,
        newSelEnd: Int,
        candidatesStart: Int,
        candidatesEnd: Int
    ) {
        super.onUpdateSelection(
            oldSelStart, oldSelEnd, newSelStart, newSelEnd, candidatesStart, candidatesEnd
        )
        cursorStart = newSelStart
        cursorEnd = newSelEnd
        // Only a collapsed cursor at a position held in cursorHistory counts as an echo. Example:
        // with history [5, 9], an update to 9 polls 5 and then 9 and stops, leaving the history
        // empty.
        if (newSelStart == newSelEnd && cursorHistory.contains(newSelEnd)) {
            // Echo of our own edit: drop the expected positions up to this one.
            while (!cursorHistory.isEmpty()) {
                // Entries are removed from the front until the first equal value; a later
                // duplicate of that value stays queued.
                val expected = cursorHistory.pollFirst()
                if (expected != null && expected == newSelEnd) break
            }
        } else {
            // Any other move (a tap, a selection or an outside edit) means the last
            // autocorrection, auto-space and pair no longer sit at the cursor, so they are
            // dropped. Example: with history [5, 9], an update to 7 lands here and sets lastSelEnd
            // to 7.
            cursorHistory.clear()
            controller.autoCorrectUndo = null
            controller.autoSpacePending = false
            controller.lastBigram = null
            lastSelEnd = newSelEnd
        }
        updateShiftState()
        requestSuggestions()
    }

    /**
     * Compares set equality with the last loaded set and submits a LanguageLoader only on a
     * change.
     */
    fun refreshLanguages() {
        val languages = prefs.enabledLanguages
        if (languages == enabledLanguages) {
            return
        }
        enabledLanguages = languages
        loader.execute(LanguageLoader(this, languages))
    }

    /** After a typed character or space: a one-shot shift releases. */
    fun releaseOneShot() {
        // A LOCKED shift survives. The following updateShiftState may turn ONCE back on if the
        // editor's caps mode asks for it after the typed character.
        if (shiftState == ShiftState.ONCE) {
            shiftState = ShiftState.OFF
            shiftLatched = false
            keyboardView?.shift = shiftState
        }
        updateShiftState()
    }

    // --- Layouts ---

    fun updateLayout() {
        // Picks rows for the current page and language. With the number row on, a digit row is
        // added and the hint legends are dropped.
        val view = keyboardView ?: return
        val layout =
            when (keyboardPage) {
                Layer.LETTERS -> {
                    // Hint legends on the top row only when there is no number row.
                    val hints = !prefs.prefs.getBoolean("number_row", true)
                    val rows =
                        when (controller.currentLanguage) {
                            // If letter keys weigh 1, the half-weight spacers centre the nine-key
                            // row, and 1.5 + 7 + 1.5 makes the third row 10, matching the width of
                            // 10 given to bottomRow.
                            Language.ENGLISH ->
                                listOf(
                                    Layouts.keysWithHints("qwertyuiop", hints),
                                    listOf(KeyDef(KeyType.SPACER, null, 0.5f, 22))
                                        .plus(Layouts.keysWithHints("asdfghjkl", false))
                                        .plus(KeyDef(KeyType.SPACER, null, 0.5f, 22)),
                                    listOf(KeyDef(KeyType.SHIFT, null, 1.5f, 22))
                                        .plus(Layouts.keysWithHints("zxcvbnm", false))
                                        .plus(KeyDef(KeyType.BACKSPACE, null, 1.5f, 22)),
                                    Layouts.bottomRow(KeyType.SYMBOLS, 10f)
                                )
                            // Under the same assumption, 2 + 7 + 2 gives 11, matching the
                            // eleven-key rows and the width of 11 given to bottomRow.
                            Language.SWEDISH ->
                                listOf(
                                    Layouts.keysWithHints("qwertyuiopå", hints),
                                    Layouts.keysWithHints("asdfghjklöä", false),
                                    listOf(KeyDef(KeyType.SHIFT, null, 2f, 22))
                                        .plus(Layouts.keysWithHints("zxcvbnm", false))
                                        .plus(KeyDef(KeyType.BACKSPACE, null, 2f, 22)),
                                    Layouts.bottomRow(KeyType.SYMBOLS, 11f)
                                )
                        }
                    if (hints) {
                        Layout(Layer.LETTERS, rows)
                    } else {
                        // What you see is what you type: the number row comes
                        // back and the hint legends leave the keys.
                        val total = rows[0].sumOf { it.weight.toDouble() }.toFloat()
                        val numberRow = "1234567890".map { digit ->
                            KeyDef(KeyType.CHAR, digit.toString(), digit.toString(), total / 10, (Layouts.SUPERSCRIPTS as Map<*, *>)[digit] as String?)
                        }
                        // The third argument is one factor per row, parallel to the rows: 0.8 for
                        // the digit row and 1 for each letter row.
                        Layout(
                            Layer.LETTERS,
                            listOf(numberRow) + rows,
                            listOf(0.8f) + rows.map { 1f }
                        )
                    }
                }
                // The symbols page comes whole from Layouts.symbolsLayout.
                Layer.SYMBOLS -> Layouts.symbolsLayout()
                Layer.MORE_SYMBOLS ->
                    Layout(
                        Layer.MORE_SYMBOLS,
                        listOf(
                            Layouts.charKeys("~`|•√π÷×¶∆"),
                            Layouts.charKeys("£\$¥^°={}\\_"),
                            listOf(KeyDef(KeyType.SYMBOLS, null, 1.5f, 22))
                                .plus(Layouts.charKeys("©®™[]<>"))
                                .plus(KeyDef(KeyType.BACKSPACE, null, 1.5f, 22)),
                            Layouts.bottomRow(KeyType.LETTERS, 10f)
                        )
                    )
            }
        // Set after the layout is assigned, so the new keys show the current shift state.
        view.layout = layout
        view.spaceLabel =
            getString(
                if (controller.currentLanguage ==
                        Language.SWEDISH
                ) R.string.space_sv else R.string.space_en
            )
        // The shift visual must follow the layer, not only the shift state.
        view.shift = shiftState
        view.requestLayout()
    }

    /** On the letters page, an unlatched shift follows the editor's caps mode. */
    fun updateShiftState() {
        val view = keyboardView ?: return
        // On symbol pages, with a lock, or with a user-pressed shift, only the visual is
        // refreshed.
        if (keyboardPage != Layer.LETTERS ||
            shiftState == ShiftState.LOCKED ||
            shiftLatched
        ) {
            view.shift = shiftState
            return
        }
        val info = editorInfo
        val connection = currentInputConnection
        // Auto-capitalisation applies only in text-class fields whose policy has correct set, with
        // a live connection, and when the editor reports a non-zero caps mode at the cursor.
        val auto =
            info != null && connection != null &&
                (info.inputType and InputType.TYPE_MASK_CLASS) == InputType.TYPE_CLASS_TEXT &&
                controller.suggestionSettings.correct &&
                connection.getCursorCapsMode(info.inputType) != 0
        shiftState = if (auto) ShiftState.ONCE else ShiftState.OFF
        view.shift = shiftState
    }

    // --- KeyboardView.ClickHandler ---

    fun handleKey(key: KeyDef, shift: ShiftState) {
        when (key.type) {
            KeyType.CHAR -> {
                var output = key.output
                // Uses the service's shiftState. Locale.ROOT keeps the uppercase mapping
                // independent of the device locale, so "å" becomes "Å" everywhere.
                if (keyboardPage == Layer.LETTERS && shiftState != ShiftState.OFF) {
                    output = output.uppercase(Locale.ROOT)
                }
                typeText(output)
            }
            KeyType.SHIFT -> {
                // OFF goes to ONCE. From ONCE, a press within 350 ms locks shift and a later press
                // turns it off. LOCKED goes to OFF. shiftLatched is true for ONCE and LOCKED.
                val now = SystemClock.uptimeMillis()
                shiftState =
                    when (shiftState) {
                        ShiftState.OFF -> ShiftState.ONCE
                        ShiftState.ONCE ->
                            if (now - lastShiftTime < 350) ShiftState.LOCKED else ShiftState.OFF
                        ShiftState.LOCKED -> ShiftState.OFF
                    }
                lastShiftTime = now
                shiftLatched = shiftState != ShiftState.OFF
                keyboardView?.shift = shiftState
            }
            KeyType.SPACE -> {
                // Space goes through the engine rather than a plain commit.
                controller.handleCharacter(' ', editor)
            }
            KeyType.ENTER -> {
                // Returns without effect when there is no connection. Otherwise it clears engine
                // state, then sends a raw Enter key if the editor forbids the action or names
                // none, and performs the editor action otherwise.
                val info = editorInfo
                val connection = currentInputConnection ?: return
                controller.autoCorrectUndo = null
                controller.autoSpacePending = false
                controller.lastBigram = null
                val action = (info?.imeOptions ?: 0) and EditorInfo.IME_MASK_ACTION
                val noEnterAction =
                    (info?.imeOptions ?: 0) and EditorInfo.IME_FLAG_NO_ENTER_ACTION != 0
                if (noEnterAction ||
                    action == EditorInfo.IME_ACTION_NONE ||
                    action == EditorInfo.IME_ACTION_UNSPECIFIED
                ) {
                    sendDownUpKeyEvents(KeyEvent.KEYCODE_ENTER)
                } else {
                    connection.performEditorAction(action)
                }
            }
            KeyType.SYMBOLS -> {
                keyboardPage = Layer.SYMBOLS
                updateLayout()
            }
            KeyType.MORE_SYMBOLS -> {
                keyboardPage = Layer.MORE_SYMBOLS
                updateLayout()
            }
            KeyType.LETTERS -> {
                keyboardPage = Layer.LETTERS
                updateLayout()
                updateShiftState()
            }
            // Languages are sorted in enum order. With zero or one enabled, the key switches input
            // method: through InputMethodSwitcher on API 28 and above, and through the system
            // picker below that.
            KeyType.GLOBE -> {
                val langs = prefs.enabledLanguages.sorted()
                if (langs.size <= 1) {
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                        InputMethodSwitcher.switchInputMethod(this)
                    } else {
                        (getSystemService(INPUT_METHOD_SERVICE) as InputMethodManager)
                            .showInputMethodPicker()
                    }
                } else {
                    // Cycles through the enabled languages, e.g. [ENGLISH, SWEDISH] from SWEDISH:
                    // (1 + 1) % 2 = 0 gives ENGLISH. A current language not in the list gives
                    // index -1, so the cycle starts at the first entry.
                    val index = langs.indexOf(controller.currentLanguage)
                    val next = langs[(index + 1) % langs.size]
                    // Persisted so that onStartInputView restores this choice next time.
                    prefs.prefs.edit().putString("active_lang", next.code).apply()
                    controller.currentLanguage = next
                    updateLayout()
                    requestSuggestions()
                }
            }
            // Backspace is handled separately; spacers do nothing.
            KeyType.BACKSPACE, KeyType.SPACER -> {}
        }
        // Only characters and spaces release a one-shot shift; the shift key itself and page keys
        // leave it as it is.
        if (key.type == KeyType.CHAR || key.type == KeyType.SPACE) releaseOneShot()
    }

    // --- Typing ---

    fun typeText(text: String) {
        // A single character from this punctuation set is routed through the engine. Any other
        // text clears undo and auto-space and is committed directly.
        if (text.length == 1 && " .,!?;:".indexOf(text[0]) >= 0) {
            controller.handleCharacter(text[0], editor)
            return
        }
        controller.autoCorrectUndo = null
        controller.autoSpacePending = false
        editor.commitText(text)
    }

    /**
     * Right after an autocorrection, restores the typed word. Otherwise it deletes the selection,
     * one code point, or sends a DEL key when nothing precedes the cursor.
     */
    fun handleBackspace() {
        // Right after an autocorrection, backspace restores the word as typed.
        val undo = controller.autoCorrectUndo
        controller.autoCorrectUndo = null
        controller.autoSpacePending = false
        // The undo applies only with no selection, and undo state is cleared whether or not it is
        // used.
        if (undo != null && (cursorStart < 0 || cursorStart == cursorEnd)) {
            val inserted = undo.replacement + undo.delimiter
            // Example: original "teh", corrected "the", suffix " ". The four characters before the
            // cursor must read "the "; they are deleted and "teh" is committed, inside one batch
            // edit so the editor sees a single change.
            if (editor.textBeforeCursor(inserted.length).toString() == inserted) {
                val connection = currentInputConnection
                connection?.beginBatchEdit()
                try {
                    editor.deleteBefore(inserted.length)
                    editor.commitText(undo.original)
                } finally {
                    connection?.endBatchEdit()
                }
                // When learning is allowed, the restored word joins the personal words; otherwise
                // its normalised form goes to rejectedWords.
                if (controller.suggestionSettings.learn) {
                    controller.personalDictionary.add(undo.original)
                } else {
                    controller.ignoredWords.add(TextUtilsKt.normalizeLower(undo.original))
                }
                val pair = controller.lastBigram
                if (pair != null) {
                    val previous = pair.first
                    val word = pair.second
                    val pairs = controller.countCache
                    if (pairs != null) {
                        // Locks the pair store while decrementing. Example: counts["of"]["the"] =
                        // 1 removes "the", lowers entryCount, and drops "of" when it has no
                        // followers left; a count of 3 becomes 2. Either way dirty is set.
                        synchronized(pairs) {
                            // Take back the word pair counted for the correction.
                            pairs.load()
                            val followers = pairs.counts[previous]
                            if (followers != null) {
                                val count = followers[word]
                                if (count != null) {
                                    if (count <= 1) {
                                        followers.remove(word)
                                        pairs.size--
                                        if (followers.isEmpty()) {
                                            pairs.counts.remove(previous)
                                        }
                                    } else {
                                        followers[word] = count - 1
                                    }
                                    pairs.dirty = true
                                }
                            }
                        }
                    }
                }
                controller.lastBigram = null
                updateShiftState()
                return
            }
        }

        val inputConnection = currentInputConnection ?: return
        // With a selection, committing "" replaces the selected text.
        if (cursorStart != cursorEnd && cursorStart >= 0) {
            editor.commitText("")
        } else {
            val before = inputConnection.getTextBeforeCursor(2, 0)
            if (!before.isNullOrEmpty()) {
                // Deletes two chars when the preceding pair is a surrogate pair, so a character
                // outside the BMP is removed whole rather than split.
                val charsToDelete =
                    if (before.length == 2 && Character.isSurrogatePair(before[0], before[1])) 2 else 1
                editor.deleteBefore(charsToDelete)
            } else {
                // With no text before the cursor to delete through the connection, a DEL key event
                // is sent to the editor.
                sendDownUpKeyEvents(KeyEvent.KEYCODE_DEL)
            }
        }
        updateShiftState()
    }

    // --- Suggestions ---

    fun requestSuggestions() {
        // Does nothing before the strip exists.
        if (suggestionStrip == null) return
        requestToken++
        val token = requestToken
        // Suggests only when the policy allows it and nothing is selected; otherwise the strip is
        // cleared.
        if (controller.suggestionSettings.suggest && (cursorStart == cursorEnd || cursorStart < 0)) {
            // While dictionaries load, the side slots are blanked, clicks are removed, and the
            // middle slot shows a plain hint-coloured loading text.
            if (predictor == null) {
                for (view in suggestionViews) {
                    view?.text = ""
                    view?.setOnClickListener(null)
                }
                suggestionViews[1]?.apply {
                    text = getString(R.string.loading_words)
                    setTextColor(getColor(R.color.kb_hint))
                    typeface = Typeface.DEFAULT
                }
                return
            }
            // Sends the last 64 chars before the cursor, or "" with no connection, together with
            // the fresh token.
            val before = currentInputConnection?.getTextBeforeCursor(64, 0)?.toString() ?: ""
            suggester.execute(ServiceCallbackTask(token, this, before, 1))
            return
        }
        updateSuggestions(Suggestions.EMPTY)
    }

    /**
     * Maps a result onto three slots. Without a correction, the order [1, 0, 2] puts the best
     * candidate in the middle: candidates [a, b, c] show as b a c.
     */
    fun updateSuggestions(result: Suggestions) {
        val candidates = result.items
        val correction = result.autocorrect
        val choices: List<Suggestion?> =
            if (correction != null) {
                val typed = result.typed
                val first = candidates.getOrNull(0)
                listOf(
                    Suggestion("\u201c" + typed + "\u201d", typed, true, false),
                    Suggestion(correction, correction, false, true),
                    if (first != null) Suggestion(first, first, false, false) else null
                )
            } else {
                listOf(candidates.getOrNull(1), candidates.getOrNull(0), candidates.getOrNull(2))
                    .map { word -> if (word != null) Suggestion(word, word, false, false) else null }
            }
        for (i in 0 until 3) {
            val view = suggestionViews[i] ?: continue
            val choice = choices[i]
            view.text = choice?.label ?: ""
            view.contentDescription =
                if (choice != null) getString(R.string.desc_suggestion, choice.word) else null
            view.setTextColor(
                getColor(if (choice != null && choice.highlighted) R.color.brand else R.color.kb_strip_text)
            )
            // && binds tighter than ||: bold applies to highlighted choices and to any filled
            // middle slot.
            view.typeface =
                if (choice != null && choice.highlighted || i == 1 && choice != null) Typeface.DEFAULT_BOLD
                else Typeface.DEFAULT
            // An empty slot loses its click listener, so tapping it inserts nothing.
            if (choice == null) {
                view.setOnClickListener(null)
            } else {
                view.setOnClickListener(ChoiceClickHandler(this, choice, 0))
            }
        }
    }

    // --- Clipboard ---

    fun captureClipboard() {
        if (!prefs.prefs.getBoolean("clipboard_history", true)) return
        // Treats a failure to read the clip as having no clip.
        val clip = try { clipboardManager?.primaryClip } catch (_: Exception) { null } ?: return
        if (clip.itemCount == 0) return
        // Skip content the producing app marked as sensitive.
        val sensitive =
            try {
                clip.description?.extras?.getBoolean(
                    ClipDescription.EXTRA_IS_SENSITIVE, false
                ) == true
            } catch (_: Exception) { true }
        val text = clip.getItemAt(0).text
        val policy = controller.suggestionSettings
        // Clips copied while a password, number password or incognito field is active are not
        // recorded.
        val secure =
            policy.reason in
                setOf("password", "number_password") ||
                (!policy.learn && policy.reason == "incognito")
        // The early returns inside the block release the lock as they leave it.
        synchronized(clips) {
            if (text == null || sensitive || secure) return
            val value = text.toString()
            // Blank text and text longer than 20000 chars are not stored.
            if (value.isBlank() || value.length > 20000) return
            clips.evictExpired()
            // A repeated copy moves to the top, keeping its id and pin.
            val existing = clips.items.firstOrNull { (it as ClipItem).text == value } as ClipItem?
            if (existing != null) {
                clips.items.remove(existing)
            }
            // nextId advances only for new text, because the elvis operator skips the increment
            // when an existing id is found.
            val id = existing?.itemId ?: clips.nextId++
            clips.items.add(0, ClipItem(id, value, clips.clock(), existing?.pinned ?: false))
            // Removes unpinned clips from the end (the oldest). When only pinned ones remain, it
            // stops, so the list can stay above maxItems.
            while (clips.items.size > clips.maxSize) {
                val oldest = clips.items.lastOrNull { !(it as ClipItem).pinned } ?: break
                clips.items.remove(oldest)
            }
        }
        scheduleClipExpiry()
    }

    fun unregisterClipListener() {
        if (!clipListening) return
        clipboardManager?.removePrimaryClipChangedListener(clipListener)
        clipListening = false
    }

    /** Schedules the next expiry check for the unpinned clips. */
    fun scheduleClipExpiry() {
        // Cancels any pending post first, so at most one expiry task is queued.
        mainHandler.removeCallbacks(clipCleanup)
        val next =
            synchronized(clips) {
                    // The earliest expiry time among unpinned clips; with none, nothing is
                    // scheduled.
                    clips.items.filterIsInstance<ClipItem>().filter { !it.pinned }.minOfOrNull { it.time + clips.maxAgeMillis }
                }
                ?: return
        // Example: a clip due in 10,000 ms is checked after 10,500 ms; one already past due is
        // checked after the 1,000 ms floor.
        mainHandler.postDelayed(clipCleanup, maxOf(1_000L, next - System.currentTimeMillis() + 500))
    }

    fun setClipboardPanelVisible(show: Boolean) {
        val panel = clipboardPanel ?: return
        val keys = keyboardView ?: return
        // Does nothing when the panel is already in the requested state.
        if (show == (panel.visibility == View.VISIBLE)) return
        if (show) {
            // Records the current clipboard first, so the panel includes it.
            captureClipboard()
            // Overlay exactly the keys' height; the keys stay measured behind.
            val h = if (keys.height > 0) keys.height else keys.measuredHeight
            panel.layoutParams =
                FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, if (h > 0) h else (260 * resources.displayMetrics.density).toInt())
            refreshClipboardPanel(true)
            panel.visibility = View.VISIBLE
            keys.visibility = View.INVISIBLE
        } else {
            panel.visibility = View.GONE
            keys.visibility = View.VISIBLE
            // Cards are dropped on hide and rebuilt on the next show.
            clipboardList?.removeAllViews()
        }
        clipboardIcon?.imageTintList = ColorStateList.valueOf(
            getColor(if (show) R.color.brand else R.color.kb_strip_text)
        )
    }

    /** Rebuilds the clipboard list; unless [force], only while the panel is shown. */
    fun refreshClipboardPanel(force: Boolean) {
        val list = clipboardList ?: return
        if (!force && clipboardPanel?.visibility != View.VISIBLE) return
        val density = resources.displayMetrics.density
        list.removeAllViews()
        // Takes a snapshot under the lock after removing expired clips: pinned clips first, then
        // the others, each group in stored order.
        val items =
            synchronized(clips) {
                clips.evictExpired()
                val pinned = clips.items.filterIsInstance<ClipItem>().filter { it.pinned }
                val others = clips.items.filterIsInstance<ClipItem>().filter { !it.pinned }
                pinned + others
            }
        if (items.isEmpty()) {
            list.addView(
                TextView(this).apply {
                    text = getString(R.string.clipboard_empty)
                    setTextColor(getColor(R.color.kb_hint))
                    setTextSize(TypedValue.COMPLEX_UNIT_SP, 14f)
                    gravity = Gravity.CENTER
                    val p = (24 * density).toInt()
                    setPadding((16 * density).toInt(), p, (16 * density).toInt(), p)
                }
            )
            return
        }
        items.forEach { item ->
            val actions =
                LinearLayout(this).apply {
                    orientation = LinearLayout.HORIZONTAL
                    gravity = Gravity.END
                    visibility = View.GONE
                    addView(
                        createClipButton(this@TypoInputMethodService, density,
                            getString(if (item.pinned) R.string.clipboard_unpin else R.string.clipboard_pin),
                            ClipActionListener(this@TypoInputMethodService, item, 0))
                    )
                    addView(
                        createClipButton(this@TypoInputMethodService, density,
                            getString(R.string.clipboard_delete),
                            ClipActionListener(this@TypoInputMethodService, item, 1))
                    )
                }
            val row =
                LinearLayout(this).apply {
                    orientation = LinearLayout.HORIZONTAL
                    gravity = Gravity.CENTER_VERTICAL
                    addView(
                        TextView(this@TypoInputMethodService).apply {
                            // Newlines become spaces, and at most 300 chars are shown in up to two
                            // ellipsised lines.
                            text = item.text.replace('\n', ' ').take(300)
                            setTextColor(getColor(R.color.kb_label))
                            setTextSize(TypedValue.COMPLEX_UNIT_SP, 15f)
                            maxLines = 2
                            ellipsize = TextUtils.TruncateAt.END
                            layoutParams =
                                LinearLayout.LayoutParams(0, -2, 1f)
                        }
                    )
                    if (item.pinned) {
                        addView(
                            ImageView(this@TypoInputMethodService).apply {
                                setImageResource(R.drawable.ic_pin)
                                imageTintList = ColorStateList.valueOf(getColor(R.color.brand))
                                contentDescription = getString(R.string.clipboard_pinned)
                                val size = (18 * density).toInt()
                                layoutParams =
                                    LinearLayout.LayoutParams(size, size).apply {
                                        marginStart = (8 * density).toInt()
                                    }
                            }
                        )
                    }
                }
            val card =
                LinearLayout(this).apply {
                    orientation = LinearLayout.VERTICAL
                    setBackgroundResource(R.drawable.clip_item)
                    setPadding((12 * density).toInt(), (10 * density).toInt(), (12 * density).toInt(), (10 * density).toInt())
                    layoutParams =
                        LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT).apply {
                            topMargin = (6 * density).toInt()
                        }
                    // The spoken description uses only the first 80 chars of the clip.
                    contentDescription =
                        getString(R.string.desc_clip_item, item.text.take(80))
                    addView(row)
                    addView(actions)
                    setOnClickListener(ChoiceClickHandler(this@TypoInputMethodService, item, 1))
                    setOnLongClickListener(ClipLongClickListener(actions, this))
                }
            list.addView(card)
        }
    }
}
