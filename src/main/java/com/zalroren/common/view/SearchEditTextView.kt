/*
 * Search box that only reacts once setClearView has been called. From then on it keeps a clear
 * button's visibility in step with its text and focus. On the search or IME_NULL action it hides
 * the keyboard and notifies the search listener. It also turns AutoSize density adaptation off
 * while focused. The listener is read when the action fires, so it may be set before or after
 * setClearView.
 */
package com.zalroren.common.view

import android.content.Context
import android.text.Editable
import android.text.TextUtils
import android.util.AttributeSet
import android.view.View
import android.view.inputmethod.EditorInfo
import android.view.inputmethod.InputMethodManager
import android.widget.TextView
import androidx.appcompat.widget.AppCompatEditText
import com.velnovio.base.android.SimpleTextWatcher
import me.jessyan.autosize.AutoSizeCompat

/**
 * 搜索框
 */
class SearchEditTextView(context: Context?, attrs: AttributeSet?) : AppCompatEditText(context!!, attrs) {
    private var onKeyBoardSearchListener: OnKeyBoardSearchListener? = null

    fun getOnKeyBoardSearchListener(): OnKeyBoardSearchListener? {
        return onKeyBoardSearchListener
    }

    /**
     * 配置EditTextView对象
     * @param clearView
     */
    fun setClearView(clearView: View) {
        // Clearing through the button fires the text watcher below, which then hides the button.
        clearView.setOnClickListener { setText("") }
        // Text watchers accumulate, so calling setClearView again adds a second watcher, while the
        // editor and focus listeners are replaced.
        addTextChangedListener(object : SimpleTextWatcher() {

            override fun afterTextChanged(editable: Editable?) {
                if (TextUtils.isEmpty(editable)) {
                    clearView.visibility = INVISIBLE
                    paint.isFakeBoldText = false
                } else {
                    clearView.visibility = VISIBLE
                    paint.isFakeBoldText = false
                }
            }
        })

        // 搜索框的事件监听
        setOnEditorActionListener { v, actionId, event ->
            if (actionId == EditorInfo.IME_ACTION_SEARCH || actionId == EditorInfo.IME_NULL) {
                if (TextUtils.isEmpty(v.text)) {
                    clearView.visibility = INVISIBLE
                } else {
                    clearView.visibility = VISIBLE
                }

                val inputMethodManager = context.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
                inputMethodManager.hideSoftInputFromWindow(windowToken, 0)

                if (onKeyBoardSearchListener != null) {
                    onKeyBoardSearchListener!!.onSearch(this@SearchEditTextView)
                }
                // Returning true consumes the search action; any other action returns false so
                // default handling runs.
                true
            } else {
                false
            }
        }

        // 获取焦点时取消AutoSize适配, 失去焦点时恢复适配
        onFocusChangeListener = View.OnFocusChangeListener { view, hasFocus ->
            if (!hasFocus) {
                // Losing focus restores the global AutoSize density and hides the clear button
                // even when text is present.
                AutoSizeCompat.autoConvertDensityOfGlobal(getResources())
                clearView.visibility = INVISIBLE
            } else {
                // While focused, density adaptation is cancelled, and the button shows only if
                // there is text.
                AutoSizeCompat.cancelAdapt(getResources())
                if (TextUtils.isEmpty(text)) {
                    clearView.visibility = INVISIBLE
                } else {
                    clearView.visibility = VISIBLE
                }
            }
        }
    }

    fun setOnKeyBoardSearchListener(onKeyBoardSearchListener: OnKeyBoardSearchListener?) {
        this.onKeyBoardSearchListener = onKeyBoardSearchListener
    }

    override fun setText(text: CharSequence, type: TextView.BufferType) {
        super.setText(text, type)
    }

    interface OnKeyBoardSearchListener {
        fun onSearch(searchEditText: AppCompatEditText?)
    }
}
