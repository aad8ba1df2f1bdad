/*
 * Builds a code entry from a row of equal-width TextViews with a transparent EditText stacked on
 * top of them. Touches and keyboard input go to the EditText, and the boxes show its text, one
 * character per box. A TextWatcher copies the text into the boxes after every change and calls the
 * listener once the length reaches the box count. The keyboard's done action calls the listener
 * too, at any length. The listener is a single field and may be replaced or set to null at any
 * time.
 */
package com.zalroren.common.view

import android.content.Context
import android.text.Editable
import android.text.InputFilter
import android.text.InputType
import android.text.TextWatcher
import android.util.AttributeSet
import android.view.Gravity
import android.view.inputmethod.EditorInfo
import android.widget.EditText
import android.widget.FrameLayout
import android.widget.LinearLayout
import android.widget.TextView

/**
 * 验证码输入框: 一个透明的输入框上面铺着 6 个格子, 每格显示一个字符。
 * 格子填满或在键盘上点"完成"时通知 OnInputCompleteListener。
 */
class VerificationCodeView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null
) : FrameLayout(context, attrs) {

    interface OnInputCompleteListener {
        fun onInputComplete()
    }

    /**
     * Also used as the EditText's length limit, so the text can never outrun the boxes.
     */
    private val boxCount = 6
    private val boxes = ArrayList<TextView>()
    private var inputCompleteListener: OnInputCompleteListener? = null

    /**
     * Public so callers can focus it or set its text; text set here is mirrored into the boxes by
     * the watcher.
     */
    val editText: EditText = EditText(context)

    init {
        val row = LinearLayout(context)
        row.orientation = LinearLayout.HORIZONTAL
        for (i in 0 until boxCount) {
            val box = TextView(context)
            box.gravity = Gravity.CENTER
            box.textSize = 20f
            // Width 0 with weight 1 splits the row's width evenly between the six boxes.
            row.addView(box, LinearLayout.LayoutParams(0, LayoutParams.MATCH_PARENT, 1f))
            boxes.add(box)
        }
        // Added before the EditText, so the EditText is drawn above the row and is first to
        // receive touches.
        addView(row, LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT))

        // Characters beyond six are dropped, and pasted text is cut to its first six.
        editText.filters = arrayOf(InputFilter.LengthFilter(boxCount))
        editText.inputType = InputType.TYPE_CLASS_TEXT
        editText.imeOptions = EditorInfo.IME_ACTION_DONE
        editText.isCursorVisible = false
        // Colour 0 is fully transparent, so only the boxes show the characters.
        editText.setTextColor(0)
        editText.background = null
        editText.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}

            override fun afterTextChanged(s: Editable?) {
                val text = s?.toString() ?: ""
                // Every box is rewritten on each change, so deleting a character also empties its
                // box.
                boxes.forEachIndexed { index, box ->
                    box.text = if (index < text.length) text[index].toString() else ""
                }
                // Fires on every change that leaves exactly six characters. Replacing the last
                // character of a full code fires it again.
                if (text.length == boxCount) {
                    inputCompleteListener?.onInputComplete()
                }
            }
        })
        editText.setOnEditorActionListener { _, actionId, _ ->
            if (actionId == EditorInfo.IME_ACTION_DONE) {
                inputCompleteListener?.onInputComplete()
                true
            } else {
                false
            }
        }
        addView(editText, LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT))
    }

    fun getInputContent(): String = editText.text.toString()

    fun setInputCompleteListener(listener: OnInputCompleteListener?) {
        inputCompleteListener = listener
    }
}
