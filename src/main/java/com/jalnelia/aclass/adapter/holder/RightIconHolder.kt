/*
 * Shows a row whose right icon mirrors the static WhiteBoardView.debugDraw flag. Construction
 * copies the flag into the icon's selected state, and clicks go to one shared listener that flips
 * that state, writes it back to the flag and saves it under "bi_feng".
 */
package com.jalnelia.aclass.adapter.holder

import android.view.View
import com.jalnelia.aclass.YKApplication
import com.board.aclass.pen.WhiteBoardView
import com.jalnelia.upload.R

class RightIconHolder constructor(view: View): MineItemHolder(view){

    init {
        val rightIcon = view.findViewById<View>(R.id.right_icon);
        rightIcon.isSelected = WhiteBoardView.debugDraw;
        setOnClickListener(R.id.right_icon, RightIconClickListener.instance);
    }

    /**
     * Toggles the icon's selected state, mirrors it into [WhiteBoardView.debugDraw] and stores it.
     */
    class RightIconClickListener: View.OnClickListener {
        companion object {
            /**
             * The listener holds no state of its own, so one lazily built instance serves every
             * holder.
             */
            val instance: RightIconClickListener by lazy {
                RightIconClickListener();
            }
        }
        override fun onClick(v: View) {
            val isSelected = !v.isSelected;
            v.isSelected = isSelected;
            WhiteBoardView.debugDraw = isSelected;
            YKApplication.getInstance().putBoolean("bi_feng",isSelected);
        }
    }
}
