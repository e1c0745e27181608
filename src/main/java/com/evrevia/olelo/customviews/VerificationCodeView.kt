/*
 * Gathers a fixed-length numeric code from a row of single-character input views inflated from a
 * layout, and remembers what kind of edit happened last so that deletion and error clearing can
 * react to it. Both constructors inflate the layout. The attribute constructor also reads the code
 * length and wires paste, commit, touch and key handling onto each digit. Callers turn typing
 * reactions on with attachWatchers and off with detachWatchers. Each watcher reports typed
 * characters through onCodeInput, moves focus forward and updates operation, and the touch and key
 * listeners change state only while YubikeyState reports its library initialized.
 */
package com.evrevia.olelo.customviews

import android.content.Context
import android.text.Editable
import android.text.TextWatcher
import android.util.AttributeSet
import android.view.KeyEvent
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.widget.LinearLayout
import androidx.core.view.ViewCompat
import androidx.core.view.children
import app.core.CodeReceiveContentListener
import app.core.YubikeyState
import com.evrevia.olelo.R
import com.evrevia.olelo.customviews.codefield.CodeCommitCallback
import com.evrevia.olelo.customviews.codefield.CodeField

class VerificationCodeView : LinearLayout {

    // Digit inputs among the children; with a non-default length only the first codeLength children count.
    private val digits: List<OutlinedTextInputView> by lazy {
        (if (codeLength == 6) {
            children.filter { it is OutlinedTextInputView }
        } else {
            children.filterIndexed { index, view -> view is OutlinedTextInputView && index in 0 until codeLength }
        }).map { it as OutlinedTextInputView }.toList()
    }
    /**
     * Keeps the watchers added by attachWatchers so that detachWatchers can remove exactly those;
     * calling attachWatchers twice without detaching puts two watchers on every digit.
     */
    val textWatchers = mutableListOf<DigitTextWatcher>()
    /**
     * Kind of the last edit or tap; handleDelete does nothing in OPERATION_START, and
     * clearErrorsIfComplete needs OPERATION_CODE_ENTERED.
     */
    private var operation = OPERATION_START
    /**
     * Turned off while the code setter writes text, so programmatic input does not reach
     * onCodeInput.
     */
    private var notifyOnInput = true
    var onCodeInput: ((String) -> Unit)? = null
    private var codeLength = 6

    /**
     * Joins the non-blank digits in order, so gaps collapse: digits "1", "", "3" give "13".
     */
    var code: String?
        get() = digits
            .map { it.editText.text.toString() }
            .filter { it.isNotBlank() }
            .reduce { acc, next -> acc + next }
        set(value) {
            notifyOnInput = false
            if (value != null) {
                // Writes only the first value.length digits and leaves the rest untouched; "12" on
                // six digits fills two and keeps the other four.
                digits.take(value.length).forEachIndexed { index, editText ->
                    editText.setText(value[index].toString())
                }
            } else {
                // A null code resets the edit state, empties every digit and returns focus to the
                // start.
                operation = OPERATION_START
                digits.forEach { it.clear() }
                digits.getOrNull(0)?.requestFocus()
            }
            notifyOnInput = true
        }

    val isCodeEmpty: Boolean
        get() = digits.all { it.editText.text.toString().isBlank() }

    val isCodeComplete: Boolean
        get() = digits.none { it.editText.text.toString().isBlank() }

    fun clearErrorsIfComplete() {
        // Errors clear only right after a digit was entered and more than CODE_SENT_ERROR_LIMIT
        // (4) digits are filled.
        if (operation == OPERATION_CODE_ENTERED && countFilledDigits() > CODE_SENT_ERROR_LIMIT) {
            digits.forEach { it.setError(false) }
        }
    }

    fun countFilledDigits() = digits.count { !it.isInputEmpty }

    fun focusFirstEmptyDigit() {
        val focusedIndex = digits.indexOfFirst { it.hasFocus() }
        // With no focused digit the first one is chosen; otherwise the search starts at the
        // focused digit, so empty digits before it are skipped and nothing moves when all later
        // ones are filled.
        val inputView = if (focusedIndex < 0) {
            digits.firstOrNull()
        } else {
            digits.subList(focusedIndex, digits.size).firstOrNull { it.isInputEmpty }
        }

        inputView?.apply {
            editText.requestFocus()
            // The short delay lets the focus change settle before the cursor is placed after any
            // existing character.
            postDelayed({ moveCursorToEnd(this) }, 100)
        }
    }

    private fun moveCursorToEnd(primaryDigit: OutlinedTextInputView) {
        with(primaryDigit.editText) { setSelection(text?.length ?: 0) }
    }

    fun handleDelete() {
        // Runs from the key listener on KEYCODE_DEL; it empties the focused digit if that digit
        // has text, otherwise it steps to the view named by nextFocusLeftId and empties that one.
        if (operation in listOf(OPERATION_CODE_DELETED, OPERATION_CODE_ENTERED, OPERATION_NUMBER_TAP)) {
            val focusedDigit =
                digits.firstOrNull { it.hasFocus() }
            val previousDigit =
                findViewById<OutlinedTextInputView>(findFocus().nextFocusLeftId)

            when {
                focusedDigit != null && focusedDigit.editText.text?.isNotEmpty() == true -> {
                    focusedDigit.editText.setText("")
                }

                previousDigit != null -> {
                    previousDigit.editText.requestFocus()
                    previousDigit.editText.setText("")
                }
            }
        }
    }

    /**
     * The code array must hold at least one entry per digit, since each entry is read by index;
     * each setText also triggers that digit's watcher when watchers are attached.
     */
    fun fillDigits(code: Array<String>) {
        digits.forEachIndexed { index, editText ->
            editText.setText(code[index])
            editText.requestFocus(FOCUS_FORWARD)
        }
    }

    fun attachWatchers() {
        digits.forEach { digitView ->
            digitView.editText.apply {
                DigitTextWatcher(digitView).also { watcher ->
                    textWatchers.add(watcher)
                    addTextChangedListener(watcher)
                }
            }
        }
    }

    fun detachWatchers() {
        textWatchers.forEach { watcher ->
            watcher.inputView.editText.removeTextChangedListener(watcher)
        }
        textWatchers.clear()
    }

    constructor(context: Context) : super(context, null, R.attr.codeViewStyle) {
        LayoutInflater.from(context).inflate(R.layout.view_verification_code, this, true)
    }

    constructor(context: Context, attrs: AttributeSet) : super(context, attrs, R.attr.codeViewStyle) {
        LayoutInflater.from(context).inflate(R.layout.view_verification_code, this, true)
        readStyleAttributes(attrs, R.attr.codeViewStyle)
    }

    private fun readStyleAttributes(attrs: AttributeSet, defStyleAttr: Int) {
        context.obtainStyledAttributes(
            attrs,
            R.styleable.VerificationCodeView,
            defStyleAttr,
            R.style.Sorenson_Olelo_CodeViewStyle
        ).apply {
            // Because digits is lazy, codeLength has to be read here before setupDigitListeners
            // first touches digits; a length of 4 keeps only children at indices 0 to 3.
            codeLength = getInteger(0, codeLength)
            recycle()
        }
        setupDigitListeners()
    }

    private fun setupDigitListeners() {
        // Pasted plain text and commits from each CodeField both end up in fillDigits, which
        // spreads the pieces across the digits.
        val digitListener = CodeReceiveContentListener().also {
            it.setCallback(object : CodeReceiveContentListener.Callback {
                override fun onCodeReceived(commitText: Array<String>) {
                    fillDigits(commitText)
                }
            })
        }
        val mimeTypes = arrayOf("text/plain")

        digits.forEach { editText ->
            editText.visibility = VISIBLE
            (editText.editText as CodeField).commitCallback = object : CodeCommitCallback {
                override fun onCodeCommitted(text: Array<String>) {
                    fillDigits(text)
                }
            }
            ViewCompat.setOnReceiveContentListener(editText.editText, mimeTypes, digitListener)
            editText.editText.setOnTouchListener { v, event -> onDigitTouch(v, event) }
            editText.editText.setOnKeyListener { v, keyCode, event -> onDigitKey(v, keyCode, event) }
        }
    }

    private fun onDigitTouch(v: View?, event: MotionEvent?): Boolean {
        // Returns false in both branches, so the touch still reaches the EditText's own handling.
        return if (!YubikeyState.isYubikeyLibraryInitialized) {
            false
        } else {
            operation = OPERATION_NUMBER_TAP
            false
        }
    }

    private fun onDigitKey(v: View?, keyCode: Int, event: KeyEvent?): Boolean {
        return if (!YubikeyState.isYubikeyLibraryInitialized) {
            false
        } else {
            if (keyCode == KeyEvent.KEYCODE_DEL) {
                handleDelete()
            }
            // Returning false lets the EditText process the delete key as well.
            false
        }
    }

    fun setError(error: Boolean) {
        digits.forEach { it.setError(error) }
    }

    companion object {
        private const val OPERATION_NUMBER_TAP = "OPERATION_NUMBER_TAP"
        private const val OPERATION_CODE_ENTERED = "OPERATION_CODE_ENTERED"
        private const val OPERATION_CODE_DELETED = "OPERATION_CODE_DELETED"
        private const val OPERATION_START = "OPERATION_START"
        private const val CODE_SENT_ERROR_LIMIT = 4
    }

    inner class DigitTextWatcher(val inputView: OutlinedTextInputView) : TextWatcher {

        /**
         * Text before and after each change, compared in afterTextChanged to classify the edit.
         */
        private var beforeText = ""
        private var afterText = ""

        override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
            beforeText = s.toString()
            inputView.setOutline(false)
        }

        override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}

        override fun afterTextChanged(editable: Editable?) {
            afterText = editable.toString()
            if (editable.toString().isNotEmpty()) {
                // Passes only this digit's new text, not the whole code.
                if (notifyOnInput) onCodeInput?.invoke(editable.toString())
                inputView.setOutline(true)
                focusFirstEmptyDigit()
            } else {
                inputView.setOutline(false)
            }

            // A blank digit that becomes filled counts as entered, a filled one that becomes blank
            // counts as deleted, and equal text counts as a tap; replacing "3" with "5" falls
            // through to OPERATION_START.
            operation = when {
                beforeText.isBlank() && !afterText.isBlank() -> OPERATION_CODE_ENTERED
                !beforeText.isBlank() && afterText.isBlank() -> OPERATION_CODE_DELETED
                beforeText == afterText -> OPERATION_NUMBER_TAP
                else -> OPERATION_START
            }

            // Runs after operation is updated, so a digit just typed can clear errors once five or
            // more digits are filled.
            clearErrorsIfComplete()
        }
    }
}
