/*
 * Holds back the first 40 ms of each touch gesture to tell single-finger from multi-finger input.
 * While the state is INIT, bufferTouchEvent stores each event with its masked action and returns
 * true to consume it. The state becomes single-finger when the window passes or the gesture lifts
 * early, and multi-finger when a second pointer lands inside the window. Callers then read
 * isMultiTouch and can replay the held events through drainEvents.
 */
package com.jalnelia.aclass.utils

import android.view.MotionEvent
import androidx.core.util.Consumer
import java.util.LinkedList

/**
 * ClassName   TouchEventBuffer
 * @description 触摸事件缓存类
 */
class TouchEventBuffer {

    companion object {
        /**
         * 触摸事件初始状态
         */
        private const val INIT = 0

        /**
         * 单指触控状态
         */
        private const val SINGLE_FINGER_TOUCH = 1

        /**
         * 多指触控状态
         */
        private const val MULTIPLE_FINGER_TOUCH = 2
    }

    private val STATE_TIME_INTERVAL: Int = 40 //ms

    /**
     * motionEvent 缓存  位移
     */
    private val motionEventBuffer: LinkedList<MotionEvent> = LinkedList()

    /**
     * motionEvent 缓存  事件
     */
    private val actionBuffer: LinkedList<Int> = LinkedList()

    private fun clearBuffers() {
        motionEventBuffer.clear()
        actionBuffer.clear()
    }

    fun isMultiTouch(): Boolean {
        return multiTouch
    }

    fun drainEvents(consumer: Consumer<MotionEvent>) {
        var lastX = 0.0f
        var lastY = 0.0f
        for (i in motionEventBuffer.indices) {
            // Each stored event gets back the masked action recorded when it was buffered. An
            // event at the same position as the last delivered one is skipped, so two moves at
            // (10,20) deliver only the first.
            motionEventBuffer[i].action = actionBuffer[i]
            if (motionEventBuffer[i].x != lastX || motionEventBuffer[i].y != lastY) {
                consumer.accept(motionEventBuffer[i])
                lastX = motionEventBuffer[i].x
                lastY = motionEventBuffer[i].y
            }
        }
        clearBuffers()
    }

    /**
     * 触摸事件的状态
     */
    private var state = INIT

    /**
     * 记录按下屏幕的时间
     */
    private var lastDownTime: Long = 0L

    /**
     * 记录是否有up事件待处理
     */
    private var pendingUp = false

    /**
     * 是否为多指触摸标志
     */
    private var multiTouch = false

    fun bufferTouchEvent(event: MotionEvent): Boolean {
        if (event.actionMasked == MotionEvent.ACTION_DOWN) {
            lastDownTime = System.currentTimeMillis()
            clearBuffers()
        }
        // After a reset, lastDownTime is 0, so a gesture that does not start with a down gets a
        // huge interval and goes straight to single-finger.
        val interval: Long = System.currentTimeMillis() - lastDownTime
        if (event.actionMasked == MotionEvent.ACTION_POINTER_DOWN && event.pointerCount > 1                         //多指操作
            && interval < STATE_TIME_INTERVAL
        ) {
            state = MULTIPLE_FINGER_TOUCH
        }
        // A down at t and a move at t+50 ms give an interval of 50, so INIT becomes
        // SINGLE_FINGER_TOUCH and the move passes through.
        if (interval >= STATE_TIME_INTERVAL && state == INIT) {
            state = SINGLE_FINGER_TOUCH
        }
        if (interval <= STATE_TIME_INTERVAL && event.actionMasked == MotionEvent.ACTION_UP) {
            state = SINGLE_FINGER_TOUCH
        }
        if (state == INIT) {  //说明仍然在多指触摸的时间窗口内
            motionEventBuffer.add(event)
            actionBuffer.add(event.actionMasked)
            return true //吃掉事件
        }
        // When a multi-finger gesture drops to one pointer, the buffers are discarded, so
        // drainEvents then replays nothing.
        if (event.actionMasked == MotionEvent.ACTION_POINTER_UP
            && event.pointerCount - 1 < 2                                                    //如果不吃掉，多指完成判定
            && state == MULTIPLE_FINGER_TOUCH
        ) {                                                  //多指操作设有释放了
            clearBuffers()
            pendingUp = true
        }
        multiTouch = state == MULTIPLE_FINGER_TOUCH
        // ACTION_UP or ACTION_CANCEL resets the state for the next gesture. multiTouch keeps the
        // value set just above.
        if (event.actionMasked == MotionEvent.ACTION_UP || event.actionMasked == MotionEvent.ACTION_CANCEL) {
            lastDownTime = 0
            state = INIT
            pendingUp = false
        }
        return false
    }
}
