/*
 * Draws an on-screen keyboard from a Layout and turns touches and accessibility hovers into calls
 * on the owning input method service. layoutKeys turns row weights and row scales into keyRects,
 * and drawing, hit testing and hovering all read that list, so it is rebuilt whenever the width or
 * layout changes. Each touching pointer gets a KeyState record in activePointers, and one
 * main-thread Handler runs the backspace repeat and long-press runnables, at most one of each
 * pending at a time. Keys are committed on release, or early when another finger goes down.
 */
package app.keyboard

import android.content.Context
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.RectF
import android.graphics.Typeface
import android.os.Handler
import android.os.Looper
import android.view.HapticFeedbackConstants
import android.view.KeyEvent
import android.view.MotionEvent
import android.view.View
import android.view.accessibility.AccessibilityManager
import app.core.DictionaryHelper
import com.selmevik.typo.keyboard.R
import com.selmevik.typo.keyboard.ime.TypoInputMethodService
import java.util.Locale

/**
 * The context supplies resources, strings and colors; service receives key events and is also
 * reached by DictionaryHelper to open the input method picker.
 */
class KeyboardView(context: TypoInputMethodService, @JvmField val service: TypoInputMethodService) :
    View(context) {

    // --- State -------------------------------------------------------------

    var layout: Layout = Layouts.symbolsLayout()
        set(value) {
            field = value
            // Rebuilding keyRects before invalidating keeps onDraw and findKeyAt in step with the
            // new rows; while width is still zero the list stays empty until onSizeChanged.
            layoutKeys()
            invalidate()
        }

    var shift: ShiftState = ShiftState.OFF
        set(value) {
            // Skipping equal values avoids a redraw; shift changes alter CHAR labels in labelFor
            // and the shift key's colors.
            if (field == value) return
            field = value
            invalidate()
        }

    /** Label shown for the space bar. */
    var spaceLabel: String = ""
        set(value) {
            field = value
            invalidate()
        }

    /** Label for the enter key; null shows the default return arrow. */
    var enterLabel: String? = null
        set(value) {
            field = value
            invalidate()
        }

    // --- Metrics and colors ------------------------------------------------

    val density = resources.displayMetrics.density

    /**
     * Sizes are in dp scaled to pixels; at density 2.0 a key row is 108 px tall and the gap is 6
     * px.
     */
    val keyHeight = 54f * density
    val gap = 3f * density

    val cornerRadius = 7f * density

    val keyPaint = Paint(Paint.ANTI_ALIAS_FLAG)
    val shadowPaint = Paint(Paint.ANTI_ALIAS_FLAG).apply { color = context.getColor(R.color.kb_shadow) }
    val labelPaint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        textAlign = Paint.Align.CENTER
        typeface = Typeface.DEFAULT
    }
    val hintPaint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        textAlign = Paint.Align.RIGHT
        textSize = 10f * density
    }

    val keyColor = context.getColor(R.color.kb_key)
    val specialKeyColor = context.getColor(R.color.kb_key_special)
    val pressedKeyColor = context.getColor(R.color.kb_key_pressed)
    val labelColor = context.getColor(R.color.kb_label)
    val hintColor = context.getColor(R.color.kb_hint)
    val accentColor = context.getColor(R.color.brand)
    val onAccentColor = context.getColor(R.color.on_brand)

    init {
        setBackgroundColor(context.getColor(R.color.kb_background))
        isHapticFeedbackEnabled = true
    }

    // --- Layout ------------------------------------------------------------

    var keyRects: List<PlacedKey> = emptyList()

    fun layoutKeys() {
        val w = width.toFloat()
        if (w <= 0f) { keyRects = emptyList(); return }
        val rows = layout.rows
        // The widest row sets the size of one weight unit and narrower rows are centred; at least
        // one row is needed, since maxOf throws on an empty list.
        val maxWeightPerRow = rows.maxOf { row -> row.sumOf { it.weight.toDouble() } }.toFloat()
        // Example at density 1 and width 363: row weights 10 and 9 give unit (363 - 3) / 10 = 36,
        // and the 9-weight row starts at x = 1.5 + 1 * 36 / 2 = 19.5.
        val unit = (w - gap) / maxWeightPerRow  // usable width for one key-unit
        val placed = ArrayList<PlacedKey>()
        var y = gap + 2f * density
        rows.forEachIndexed { rowIndex, row ->
            val scale = layout.rowScales.getOrNull(rowIndex) ?: 1f
            val rowHeight = keyHeight * scale
            val rowWeight = row.sumOf { it.weight.toDouble() }.toFloat()
            var x = gap / 2f + (maxWeightPerRow - rowWeight) * unit / 2f
            row.forEach { key ->
                val keyWidth = key.weight * unit
                // Each key owns a slot keyWidth wide; insetting by half a gap on every side leaves
                // exactly one gap between neighbours.
                val bounds = RectF(x + gap / 2f, y + gap / 2f, x + keyWidth - gap / 2f, y + rowHeight - gap / 2f)
                placed += PlacedKey(key, bounds)
                x += keyWidth
            }
            y += rowHeight
        }
        keyRects = placed
    }

    fun findKeyAt(x: Float, y: Float): PlacedKey? {
        // SPACER keys take up width but can never be hit.
        keyRects.firstOrNull { it.key.type != KeyType.SPACER && it.bounds.contains(x, y) }?.let { return it }
        // Off-key: nearest key horizontally among the keys whose row, widened by the gap, holds y.
        val row = keyRects.filter { it.key.type != KeyType.SPACER &&
            y >= it.bounds.top - gap && y <= it.bounds.bottom + gap }
        // Returns null when y lies outside every row band, so the touch is ignored; near a row
        // boundary keys from both rows compete on horizontal distance.
        return row.minByOrNull { kotlin.math.abs(it.bounds.centerX() - x) }
    }

    // --- Drawing -----------------------------------------------------------

    override fun onDraw(canvas: Canvas) {
        // Keys held by any active pointer are drawn pressed.
        val pressed = activePointers.values.map { it.placed }.toSet()
        for (placed in keyRects) {
            val key = placed.key
            if (key.type == KeyType.SPACER) continue
            // Enter always, and shift only when locked, get the accent fill; the pressed color
            // still wins over it.
            val special = key.type == KeyType.ENTER ||
                (key.type == KeyType.SHIFT && shift == ShiftState.LOCKED)
            val isPressed = placed in pressed
            keyPaint.color = when {
                isPressed -> pressedKeyColor
                special -> accentColor
                // Keys that are neither characters nor space get the darker special color.
                key.type !in setOf(KeyType.CHAR, KeyType.SPACE) -> specialKeyColor
                else -> keyColor
            }
            val b = placed.bounds
            // Drop shadow.
            canvas.drawRoundRect(b.left, b.top + density, b.right, b.bottom + density, cornerRadius, cornerRadius, shadowPaint)
            canvas.drawRoundRect(b, cornerRadius, cornerRadius, keyPaint)

            val label = labelFor(key)
            labelPaint.color = when {
                special && !isPressed -> onAccentColor
                // One-shot shift is shown by an accent label on a normal fill, unlike locked
                // shift, which has an accent fill.
                key.type == KeyType.SHIFT && shift == ShiftState.ONCE -> accentColor
                else -> labelColor
            }
            labelPaint.textSize = when {
                // Rows scaled down so the key is shorter than 90% of keyHeight get smaller
                // letters; at density 1 a scale of 0.9 gives a 45.6 px key, below 48.6, so 18 dp
                // is used.
                key.type == KeyType.CHAR && label.length == 1 && b.height() < keyHeight * 0.9f -> 18f * density
                key.type == KeyType.CHAR && label.length == 1 -> 22f * density
                key.type == KeyType.SPACE -> 13f * density
                key.type in setOf(KeyType.SHIFT, KeyType.BACKSPACE, KeyType.GLOBE) -> 20f * density
                else -> 15f * density
            }
            labelPaint.typeface = if (key.type == KeyType.ENTER) Typeface.DEFAULT_BOLD else Typeface.DEFAULT
            // ascent is negative and descent positive, so subtracting their average centres the
            // text vertically in the key.
            val textY = b.centerY() - (labelPaint.descent() + labelPaint.ascent()) / 2f
            canvas.drawText(label, b.centerX(), textY, labelPaint)

            key.longPress?.let {
                hintPaint.color = hintColor
                // Long-press hints are drawn small, right-aligned in the key's top-right corner.
                canvas.drawText(it, b.right - 4f * density, b.top + 12f * density, hintPaint)
            }
        }
    }

    fun labelFor(key: KeyDef): String =
        when (key.type) {
            // Uppercasing only happens on the letters layer; Locale.ROOT avoids locale-specific
            // case rules such as the Turkish dotted i.
            KeyType.CHAR -> if (shift != ShiftState.OFF && layout.layer == Layer.LETTERS)
                key.label.uppercase(Locale.ROOT) else key.label
            // Shift shows no glyph outside the letters layer.
            KeyType.SHIFT -> if (layout.layer == Layer.LETTERS) "\u21E7" else ""
            KeyType.BACKSPACE -> "\u232B"
            KeyType.SPACE -> spaceLabel
            KeyType.ENTER -> enterLabel ?: "\u21B5"
            KeyType.SYMBOLS -> context.getString(R.string.key_symbols)
            KeyType.LETTERS -> context.getString(R.string.key_letters)
            KeyType.MORE_SYMBOLS -> context.getString(R.string.key_more_symbols)
            KeyType.GLOBE -> "\uD83C\uDF10"
            KeyType.SPACER -> ""
        }

    // --- Touch handling ----------------------------------------------------

    @JvmField
    val activePointers = HashMap<Int, KeyState>()   // pointerId -> aux
    /**
     * Posting on the main looper runs the repeat and long-press tasks on the same thread as touch
     * events.
     */
    @JvmField
    val handler = Handler(Looper.getMainLooper())
    var longPressTask: LongPressRunnable? = null
    var backspaceRepeat: RepeatRunnable? = null

    /**
     * Both fields hold only one task each, so releasing any pointer also stops a running backspace
     * repeat or pending long press.
     */
    fun cancelPendingTasks() {
        backspaceRepeat?.let { handler.removeCallbacks(it) }
        backspaceRepeat = null
        longPressTask?.let { handler.removeCallbacks(it) }
        longPressTask = null
    }

    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        // Stops queued runnables from firing after the view has left the window.
        cancelPendingTasks()
        activePointers.clear()
    }

    override fun onTouchEvent(event: MotionEvent): Boolean {
        when (event.actionMasked) {
            MotionEvent.ACTION_DOWN, MotionEvent.ACTION_POINTER_DOWN -> {
                // Commit any previously held key that is not backspace and has not been dragged.
                for ((got, kh) in activePointers.toList()) {
                    if (kh.placed.key.type != KeyType.BACKSPACE && !kh.locked) {
                        // Iterating over a copy lets entries be removed from the map inside the
                        // loop.
                        releasePointer(kh)
                        activePointers.remove(got)
                    }
                }
                val index = event.actionIndex
                // A touch outside every row is consumed without recording a pointer.
                val placed = findKeyAt(event.getX(index), event.getY(index)) ?: return true
                val aux = KeyState(placed, event.getX(index))
                activePointers[event.getPointerId(index)] = aux
                performHapticFeedback(HapticFeedbackConstants.KEYBOARD_TAP)
                when (placed.key.type) {
                    KeyType.BACKSPACE -> {
                        // Backspace acts immediately on down, then repeats after 420 ms;
                        // releasePointer skips backspace so it is not applied twice.
                        service.handleBackspace()
                        backspaceRepeat?.let(handler::removeCallbacks)
                        val r = RepeatRunnable(this).also { backspaceRepeat = it }
                        handler.postDelayed(r, 420L)
                    }
                    KeyType.GLOBE -> {
                        // The helper's no-argument invoke opens the input method picker; it runs
                        // only if the globe is still held when the 380 ms task fires.
                        val r = DictionaryHelper(4, this)
                        longPressTask?.let(handler::removeCallbacks)
                        longPressTask = LongPressRunnable(this, aux, r).also {
                            handler.postDelayed(it, 380L)
                        }
                    }
                    else -> {
                        // Only keys with a long-press text schedule a task; any earlier pending
                        // task is dropped first.
                        placed.key.longPress?.let { lp ->
                            val longPressAction = ClipActionListener(this, lp, 2)
                            longPressTask?.let(handler::removeCallbacks)
                            longPressTask = LongPressRunnable(this, aux, longPressAction).also {
                                handler.postDelayed(it, 380L)
                            }
                        }
                    }
                }
                invalidate()
            }
            MotionEvent.ACTION_MOVE -> {
                for (index in 0 until event.pointerCount) {
                    val h = activePointers[event.getPointerId(index)] ?: continue
                    val key = h.placed.key
                    if (key.type == KeyType.SPACE) {
                        // Drag the space bar left/right to move the cursor.
                        val step = 12f * density
                        // Counts whole 12 dp steps from the down position, truncated toward zero:
                        // at density 2 a 60 px drag right gives delta 2, so with steps at 0 two
                        // DPAD_RIGHT events are sent; sliding back to 30 px gives delta 1 and one
                        // DPAD_LEFT.
                        val delta = ((event.getX(index) - h.downX) / step).toInt()
                        if (delta != h.steps) {
                            // Marking the pointer locked stops the release from typing a space and
                            // keeps it alive when another finger goes down.
                            h.locked = true
                            val dx = delta - h.steps
                            val controller = service.controller
                            // The controller's pending revert and cursor context are cleared
                            // before the cursor moves.
                            controller.autoCorrectUndo = null
                            controller.autoSpacePending = false
                            controller.lastBigram = null
                            val code = if (dx > 0) KeyEvent.KEYCODE_DPAD_RIGHT else KeyEvent.KEYCODE_DPAD_LEFT
                            repeat(kotlin.math.abs(dx)) { service.sendDownUpKeyEvents(code) }
                            h.steps = delta
                        }
                    }
                }
            }
            MotionEvent.ACTION_UP, MotionEvent.ACTION_POINTER_UP -> {
                val id = event.getPointerId(event.actionIndex)
                // Only the lifted pointer is committed; an id that was never recorded is ignored.
                activePointers.remove(id)?.let { releasePointer(it) }
                invalidate()
            }
            MotionEvent.ACTION_CANCEL -> {
                // Cancel drops every pointer without committing any key.
                activePointers.clear()
                cancelPendingTasks()
                invalidate()
            }
        }
        return true
    }

    fun releasePointer(h: KeyState) {
        cancelPendingTasks()
        // A key commits only when neither flag is set; a space-bar drag sets locked.
        if (!h.pressed && !h.locked) {
            val key = h.placed.key
            // Backspace already acted on down.
            if (key.type == KeyType.BACKSPACE) return
            service.handleKey(key, shift)
        }
    }

    /**
     * Width is first known here, so the key rectangles are rebuilt from it.
     */
    override fun onSizeChanged(w: Int, h: Int, oldw: Int, oldh: Int) = layoutKeys()

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        val w = MeasureSpec.getSize(widthMeasureSpec)
        // Height matches layoutKeys, which starts at gap plus 2 dp; four rows of scale 1 at
        // density 1 give 4 * 54 + 6 + 4 = 226 px.
        val rowsTotal = layout.rowScales.sum() * keyHeight + gap * 2f
        setMeasuredDimension(w, (rowsTotal + 4f * density).toInt())
    }

    // --- Accessibility hover -----------------------------------------------
    var hoveredKey: PlacedKey? = null

    override fun onHoverEvent(event: MotionEvent): Boolean {
        val am = context.getSystemService(Context.ACCESSIBILITY_SERVICE) as AccessibilityManager
        // Without touch exploration, hover events get the default View handling.
        if (!am.isTouchExplorationEnabled) return super.onHoverEvent(event)
        when (event.actionMasked) {
            MotionEvent.ACTION_HOVER_ENTER, MotionEvent.ACTION_HOVER_MOVE -> {
                val placed = findKeyAt(event.x, event.y)
                // The description is spoken only when the hovered key changes, so moving within
                // one key does not repeat it.
                if (placed != null && placed != hoveredKey) {
                    hoveredKey = placed
                    val key = placed.key
                    val desc = when (key.type) {
                        KeyType.SHIFT -> context.getString(
                            if (shift == ShiftState.LOCKED) R.string.desc_caps_lock else R.string.desc_shift
                        )
                        KeyType.BACKSPACE -> context.getString(R.string.desc_backspace)
                        KeyType.SPACE -> context.getString(R.string.desc_space)
                        // A custom enter label is spoken as it is shown.
                        KeyType.ENTER -> enterLabel ?: context.getString(R.string.desc_enter)
                        KeyType.GLOBE -> context.getString(R.string.desc_globe)
                        else -> labelFor(key)
                    }
                    announceForAccessibility(desc)
                }
            }
            MotionEvent.ACTION_HOVER_EXIT -> {
                // The last key announced is committed when the hover exits; backspace goes to
                // handleBackspace, and every other key to handleKey.
                hoveredKey?.let { kh ->
                    val key = kh.key
                    when (key.type) {
                        KeyType.BACKSPACE -> service.handleBackspace()
                        KeyType.SPACE, KeyType.ENTER -> service.handleKey(key, shift)
                        else -> {
                            // Every other key type is also committed on hover exit.
                            service.handleKey(key, shift)
                        }
                    }
                }
                // Clearing it lets the same key be announced again on the next hover.
                hoveredKey = null
            }
        }
        return true
    }
}
