/*
 * Frame layout that inflates one image view and one text view and shows at most one of them;
 * setText decides which one, while setImageRes only changes the picture.
 */
package com.zalroren.common.view

import android.content.Context
import android.text.TextUtils
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.FrameLayout
import com.torch_pxx.res.databinding.CustomImageTextViewBinding

class CustomImageTextView(context: Context, attrs: AttributeSet?) : FrameLayout(context, attrs) {
    var binding: CustomImageTextViewBinding

    init {
        binding = CustomImageTextViewBinding.inflate(
            LayoutInflater.from(
                getContext()
            ), this, true
        )
        // Both start hidden, so nothing shows until setText is called, even after setImageRes.
        binding.customIv.visibility = View.GONE
        binding.customTv.visibility = View.GONE
    }

    fun setImageRes(resId: Int) {
        binding.customIv.setImageResource(resId)
    }

    fun setText(text: String) {
        // An empty string shows the image, and the old text stays in the hidden text view.
        if (TextUtils.isEmpty(text)) {
            binding.customIv.visibility = View.VISIBLE
            binding.customTv.visibility = View.GONE
        } else {
            binding.customTv.text = text
            binding.customIv.visibility = View.GONE
            binding.customTv.visibility = View.VISIBLE
        }
    }
}
