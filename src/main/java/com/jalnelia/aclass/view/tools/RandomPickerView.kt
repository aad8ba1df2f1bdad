/*
 * Floating random-name picker. start() copies the nick names from cwRandomPickerMsg into names. A
 * 5-second countdown then cycles those names on screen while the progress bar shrinks, and at the
 * end shows the picked name from the message with a pulsing scale animation. With no names, the
 * result is shown at once. restart() cancels the timer and clears names before picking again, and
 * the view can be dragged unless setDraggable(false) is called.
 */
package com.jalnelia.aclass.view.tools

import android.content.Context
import android.os.CountDownTimer
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.animation.Animation
import android.view.animation.ScaleAnimation
import android.widget.FrameLayout
import androidx.databinding.DataBindingUtil
import com.base.view.DragTouchHelper
import com.common.entity.protomsg.CwRandomPickerMsg
import com.huomiao.ameeting.R
import com.torch_pxx.res.databinding.LayoutRandomPickerBinding

class RandomPickerView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : FrameLayout(context, attrs) {
    lateinit var binding: LayoutRandomPickerBinding
    var index = 0
    private lateinit var touchHelper: DragTouchHelper
    lateinit var randomTimer: CountDownTimer
    var names = mutableListOf<String>()
    var cwRandomPickerMsg: CwRandomPickerMsg? = null
    private var draggable = true

    init {
        binding = DataBindingUtil.inflate(LayoutInflater.from(context), R.layout.layout_random_picker, this, true)
        names = ArrayList()

        // Ticks every 50 ms for 5000 ms in total; each tick and the finish post their view updates
        // to the view's message queue.
        randomTimer = object : CountDownTimer(5000, 50) {
            override fun onFinish() {
                post {
                    showResult()
                }
            }

            override fun onTick(millisUntilFinished: Long) {
                post {
                    index++
                    binding.pickerName.text = names[(index / 10) % names.size]
                    // Progress is the remaining time as a percentage; for example, 2500 ms left
                    // gives 50.
                    binding.progressBar.progress = (millisUntilFinished * 100 / 5000).toInt()
                }
            }
        }
        touchHelper = DragTouchHelper(this)

        isClickable = true

        initView()
    }

    private fun initView() {
    }

    fun start() {
        startPicking()
    }

    private fun cancelTimer() {
        randomTimer.cancel()
    }

    private fun startPicking() {
        cwRandomPickerMsg?.nick_name_list?.forEach {
            names.add(it)
        }
        binding.progressBar.visibility = VISIBLE
        if (names.size > 0) {
            randomTimer.start()
        } else {
            showResult()
        }
    }

    fun setDraggable(draggable: Boolean) {
        this.draggable = draggable
    }

    fun stop() {
        cancelTimer()
    }

    fun restart() {
        cancelTimer()
        initView()
        names.clear()
        startPicking()
    }

    fun showResult() {
        binding.progressBar.visibility = GONE
        // The shown result comes from picker_nick_name, not from the cycled names; without a
        // message, only the progress bar is hidden.
        cwRandomPickerMsg?.let {
            val anim = ScaleAnimation(
                1.0f, 1.3f, 1.0f, 1.3f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f
            ).apply {
                duration = 500
                repeatMode = Animation.REVERSE
                repeatCount = Animation.INFINITE
            }
            binding.pickerName.text = it.picker_nick_name
            binding.pickerName.startAnimation(anim)
        }
    }

    override fun onTouchEvent(event: MotionEvent?): Boolean {
        // Drag handling gets the event first; touches it does not consume fall back to
        // FrameLayout.
        if (draggable && touchHelper.handleTouchEvent(event)) {
            return true
        }
        return super.onTouchEvent(event)
    }
}
