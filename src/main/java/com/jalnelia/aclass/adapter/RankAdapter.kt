/*
 * Binds each CourseMember to a rank row through RankItemBinding: a medal background for ranks 1 to
 * 3, an optional label, a rounded avatar loaded by Glide, the nickname and the score. getItems
 * hands the base adapter the list from the constructor.
 */
package com.jalnelia.aclass.adapter

import android.text.TextUtils
import android.view.View
import com.bumptech.glide.Glide
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.bumptech.glide.load.resource.bitmap.CenterCrop
import com.bumptech.glide.load.resource.bitmap.RoundedCorners
import com.bumptech.glide.request.RequestOptions
import com.huomiao.ameeting.R
import com.velnovio.data_module.enitiy.CourseMember
import com.torch_pxx.res.databinding.RankItemBinding
import com.jalnelia.aclasshd.adapter.base.BaseRecyclerAdapter

class RankAdapter(courseMemberList: List<CourseMember>) :
    BaseRecyclerAdapter<CourseMember, RankItemBinding>() {
    private val members: List<CourseMember>

    init {
        members = courseMemberList
    }

    override fun getLayoutId(): Int {
        return R.layout.layout_rank_item
    }

    override fun bindItem(mBinding: RankItemBinding, data: CourseMember, position: Int) {
        // Every branch clears the text, so the rank is never shown as a number. Ranks outside 1 to
        // 3 have their background set to null, so a recycled row drops a medal it showed before.
        if (data.rank == 1) {
            mBinding.rankView.setText("")
            mBinding.rankView.setBackgroundResource(R.drawable.ranking1)
        } else if (data.rank == 2) {
            mBinding.rankView.setText("")
            mBinding.rankView.setBackgroundResource(R.drawable.ranking2)
        } else if (data.rank == 3) {
            mBinding.rankView.setText("")
            mBinding.rankView.setBackgroundResource(R.drawable.ranking3)
        } else {
            mBinding.rankView.setText("")
            mBinding.rankView.setBackground(null)
        }
        // A null or empty label hides the view completely, which removes its space from the row.
        if (TextUtils.isEmpty(data.label)) {
            mBinding.labelView.setVisibility(View.GONE)
        } else {
            mBinding.labelView.setVisibility(View.VISIBLE)
            mBinding.labelView.setText(data.label)
        }

        // 异步加载圆角头像
        val options: RequestOptions = RequestOptions()
            .placeholder(R.drawable.head_default) // 默认占位符
            .error(R.drawable.head_default) // 加载失败占位符
            .transform(
                CenterCrop(),
                RoundedCorners(mBinding.root.getContext().getResources().getDimensionPixelSize(R.dimen.dp_18))
            )
            .diskCacheStrategy(DiskCacheStrategy.RESOURCE)

        Glide.with(mBinding.avatarView)
            .load(data.avatarUrl)
            .apply(options)
            .into(mBinding.avatarView)

        mBinding.nameView.setText(data.nickName)
        // Concatenating with "" turns the score into text. An Int passed straight to setText would
        // be read as a string resource id.
        mBinding.scoreView.setText("" + data.score)
    }

    override fun getItems(): List<CourseMember> {
        // This is the same list reference passed to the constructor, so the rows reflect that
        // list's contents.
        return members
    }
}
