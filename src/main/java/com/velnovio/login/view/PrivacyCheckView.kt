/*
 * Compound view with an agreement checkbox and text that holds two tappable links, each opening
 * the "/pxx/h5page" route with a URL and a title. All attached instances share one checked state
 * through the companion list and flag. runIfChecked lets a caller run an action only when the box
 * is ticked, and shows a toast otherwise.
 */
package com.velnovio.login.view

import android.content.Context
import android.os.Bundle
import android.os.Parcelable
import android.text.Spannable
import android.text.SpannableString
import android.text.method.LinkMovementMethod
import android.text.style.ForegroundColorSpan
import android.util.AttributeSet
import android.util.SparseArray
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.widget.CheckBox
import android.widget.LinearLayout
import androidx.core.content.ContextCompat
import com.base.activity.SingleFragmentActivity
import com.base.view.ClickableTextSpan
import com.velnovio.login.R
import com.velnovio.proxy.AppConfig
import com.torch_pxx.res.databinding.LayoutPrivacyCheckBinding

class PrivacyCheckView @JvmOverloads
constructor(context: Context, attrs: AttributeSet? = null) : LinearLayout(context, attrs) {

    var binding: LayoutPrivacyCheckBinding

    companion object {
        /**
         * The boxes of the instances on screen, so ticking any one box ticks them all. A view
         * leaves the list when it is detached and comes back when attached again.
         */
        val checkBoxes = mutableListOf<CheckBox>()
        /**
         * The last state set through CheckAllListener; it seeds new or re-attached boxes.
         */
        var agreementChecked = false
    }

    init {
        binding = LayoutPrivacyCheckBinding.inflate(LayoutInflater.from(context), this, true)
        // The box is registered at construction, before attachment; onAttachedToWindow's contains
        // check keeps it from being added twice.
        checkBoxes.add(binding.checkbox)
        binding.checkbox.setOnCheckedChangeListener(CheckAllListener)
        // The listener is already set, so seeding true also runs CheckAllListener, which sets
        // every registered box to true.
        binding.checkbox.isChecked = agreementChecked
        val agreement = resources.getString(R.string.str_privacy_agreement)
        val privacy = resources.getString(R.string.str_user_agreement)
        // The user-agreement string comes first, then the privacy-agreement string; the spans
        // below find each by indexOf.
        binding.tvPrivacyAgreement.text = "$privacy$agreement"
        binding.checkboxContainer.setOnClickListener {
            // Toggling fires CheckAllListener, so tapping the container ticks every box.
            binding.checkbox.isChecked = !binding.checkbox.isChecked
        }
        val agreementWord = binding.tvPrivacyAgreement.text
        val agreementWordBuilder = SpannableString(agreementWord)
        //协议
        val agreementStart = agreementWord.indexOf(agreement)
        // With a first string of length 6 and a second of length 8, this span covers [6, 14).
        val agreementEnd = agreementStart + agreement.length
        // This span opens the privacy-agreement page, whose URL goes through the agreement URL
        // builder.
        agreementWordBuilder.setSpan(object : ClickableTextSpan() {
            override fun onClick(widget: View) {
                val bundle = Bundle()
                bundle.putString("url", AppConfig.getAgreementUrlBuilder().buildUrl(AppConfig.agreementUrl().getPrivacyAgreementUrl()))
                bundle.putString("title", resources.getString(R.string.str_privacy_agreement_title))
                SingleFragmentActivity.start(context, "/pxx/h5page", bundle)
            }
        }, agreementStart, agreementEnd, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
        agreementWordBuilder.setSpan(ForegroundColorSpan(ContextCompat.getColor(context, R.color.color_agreement_link)),
                agreementStart, agreementEnd, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
        //隐私
        val privacyStart = agreementWord.indexOf(privacy)
        val privacyEnd = privacyStart + privacy.length
        // This span opens the user-agreement page in the same way.
        agreementWordBuilder.setSpan(object : ClickableTextSpan() {
            override fun onClick(widget: View) {
                val bundle = Bundle()
                bundle.putString("url", AppConfig.getAgreementUrlBuilder().buildUrl(AppConfig.agreementUrl().getUserAgreementUrl()))
                bundle.putString("title", resources.getString(R.string.str_user_agreement_title))
                SingleFragmentActivity.start(context, "/pxx/h5page", bundle)
            }
        }, privacyStart, privacyEnd, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
        agreementWordBuilder.setSpan(ForegroundColorSpan(ContextCompat.getColor(context, R.color.color_agreement_link)),
                privacyStart, privacyEnd, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
        binding.tvPrivacyAgreement.text = agreementWordBuilder
        // Without a LinkMovementMethod, taps on the ClickableTextSpans are not delivered.
        binding.tvPrivacyAgreement.movementMethod = LinkMovementMethod()
    }

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        // On a re-attach the box rejoins the list and takes the shared state, since changes made
        // while it was detached never reached it.
        if (!checkBoxes.contains(binding.checkbox)) {
            checkBoxes.add(binding.checkbox)
            binding.checkbox.isChecked = agreementChecked
        }
    }

    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        // Detached boxes are neither updated nor held by the static list.
        checkBoxes.remove(binding.checkbox)
    }

    // Checks this view's own box, not agreementChecked.
    fun runIfChecked(block: () -> Unit) {
        if (binding.checkbox.isChecked) {
            block()
        } else {
            AppConfig.getToastService().showToast(context, R.string.str_agree_privacy_tip, 0, Gravity.CENTER)
        }
    }

    // Left empty, so neither this view nor its children restore saved state; the box keeps the
    // state set in init from agreementChecked.
    override fun dispatchRestoreInstanceState(container: SparseArray<Parcelable>?) {
    }
}
